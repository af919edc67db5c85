/*
 * Draws a horizontal progress bar of up to three steps, each a StepIndexViewItem taken from the
 * inflated view_step_index layout. The constructor inflates the layout and renders the three
 * default labels. setList changes the labels and the number of visible steps, setCurrent moves the
 * highlight, and both redraw through updateView. Items before and at cur get the done icon and
 * black text, later ones the undone icon and gray text, and the connector lines are colored to
 * match.
 */
package com.neusoft.gopayyt.ecard.stepview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.neusoft.gopayyt.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StepIndexView extends LinearLayout {

	/**
	 *	基础设置数据， 数量
	 */
	private final static int BASE_COUNT = 3;
	/**
	 * Number of visible steps; updateView still walks all BASE_COUNT items, so a list longer than
	 * three shows only its first three labels.
	 */
	private int count = BASE_COUNT;

	/**
	 * 	存放item的容器
	 */
	private List<StepIndexViewItem> childList = new ArrayList<StepIndexViewItem>();
	private Context context;


	/**
	 *	当前进度：cur
	 *	progress:当前进度与下一进度间的进度，不为0时当前Item右侧的线显示为选中色
	 */
	private int cur=0;
	private int progress=0;

	/**
	 * view
	 */
	private LinearLayout mView;

	/**
	 *	显示的文字
	 */
	private List<Integer> textIdList;

	/**
	 * 	选中后显示的图片
	 */
	private List<Integer> imageIdListSelect = new ArrayList<>(Arrays.asList(R.drawable.ico_stepview_done,R.drawable.ico_stepview_done,R.drawable.ico_stepview_done));

	/**
	 * 	未选中显示图片
	 */
	private List<Integer> imageIdListBackground = new ArrayList<>(Arrays.asList(R.drawable.ico_stepview_undone,R.drawable.ico_stepview_undone,R.drawable.ico_stepview_undone));

	private List<Integer> defaultStrList = new ArrayList<>(Arrays.asList(R.string.ecard_stepview_str1,R.string.ecard_stepview_str2,R.string.ecard_stepview_str3));

	/**
	 * 	构造方法
	 */
	public StepIndexView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public StepIndexView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		this.count = BASE_COUNT;
		this.textIdList = defaultStrList;
		init();
	}

	@SuppressLint("InflateParams")
	private void init() {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent, so the root's layout_ attributes are not applied, then added to
		// this LinearLayout.
		mView = (LinearLayout) inflater.inflate(R.layout.view_step_index, null);
		if (mView != null) {
			// The items are looked up by fixed ids and updateView indexes childList 0 to 2, so the
			// layout must contain item0 to item2.
			childList.add((StepIndexViewItem)mView.findViewById(R.id.item0));
			childList.add((StepIndexViewItem)mView.findViewById(R.id.item1));
			childList.add((StepIndexViewItem)mView.findViewById(R.id.item2));
			this.addView(mView);
			updateView();
		}
	}

	/**
	 * 	更新View
	 * @Description: 设置item显示样式,更新文字和图片以及字体颜色
	 */
	private void updateView() {
		if (mView != null) {
			for (int i = 0; i < BASE_COUNT; i++) {
				StepIndexViewItem item = childList.get(i);
				if (i == 0) {
					//第一个Item
					item.setLineVisibility(View.INVISIBLE,View.VISIBLE);
				} else if (i == count - 1) {
					//最后一个Item
					item.setLineVisibility(View.VISIBLE,View.INVISIBLE);
				} else {
					//中间Item
					item.setLineVisibility(View.VISIBLE,View.VISIBLE);
				}
				if (i < cur) {
					//当前选中之前的Item
					item.setImageResource(imageIdListSelect.get(i));
					item.setTextColor(R.color.black);
					item.setLineColor(R.color.blue_orginal, R.color.blue_orginal);
				} else if (i == cur) {
					//当前选中的Item
					item.setImageResource(imageIdListSelect.get(i));
					item.setTextColor(R.color.black);
					// The current item's right line turns blue only when progress is nonzero; e.g.
					// setCurrent(1, 0) gives item1 a blue left and gray right line, while
					// setCurrent(1, 50) makes both blue.
					item.setLineColor(R.color.blue_orginal, progress != 0 ? R.color.blue_orginal : R.color.gray_hint);
				} else{
					//当前选中之后的Item
					item.setImageResource(imageIdListBackground.get(i));
					item.setTextColor(R.color.gray_hint);
					item.setLineColor(R.color.gray_hint, R.color.gray_hint);
				}
				// Labels are read only for visible indices, so a shorter list does not overrun;
				// e.g. setList with two ids hides item2 and, since count - 1 is 1, also hides
				// item1's right line.
				if (i < count) {
					item.setVisibility(View.VISIBLE);
					item.setText(context.getResources().getString(textIdList.get(i)));
				} else {
					item.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * 设置步骤条的个数、文字
	 * @param list 文字资源id列表
	 */
	public void setList(List<Integer> list) {
		// A null list is ignored; an empty list sets count to 0 and hides every item.
		if (list != null) {
			count = list.size();
			textIdList = list;
			updateView();
		}
	}

	/**
	 * 设置当前位置
	 *
	 * @param cur 第几个
	 * @param progress 显示进度
	 */
	public void setCurrent(int cur, int progress) {
		this.cur = cur;
		this.progress = progress;
		updateView();
	}
}
