/*
 * Binds a list of doctors to rows that show a face image, name, title, skills and appointment
 * status, and opens the doctor detail screen when a row is tapped. Each row's child views are
 * looked up once and kept in a ViewHolder stored as the row's tag, so recycled rows skip those
 * lookups. When the doctor has an image URL, the face comes through a Volley ImageLoader.
 * Otherwise it is a bitmap drawn from one character of the name. The hospital given to the
 * constructor is kept and sent along with whichever doctor is tapped.
 */
package com.neusoft.gopayyt.function.doctor;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.neusoft.gopayyt.init.BaseApplication;
import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.base.http.HttpHelper;
import com.neusoft.gopayyt.base.ui.CircleImageView;
import com.neusoft.gopayyt.base.utils.ImageUtil;
import com.neusoft.gopayyt.base.utils.StrUtil;
import com.neusoft.gopayyt.core.adapter.BaseListAdapter;
import com.neusoft.gopayyt.doctor.DoctorDetailActivity;
import com.neusoft.gopayyt.function.doctor.data.BitmapCache;
import com.neusoft.gopayyt.function.doctor.data.HisDoctorEntity;
import com.neusoft.gopayyt.function.hospitallist.data.HisHospitalEntity;

import java.util.List;

public class DoctorTimeListAdapter extends BaseListAdapter<HisDoctorEntity> {
    private ImageLoader imageLoader;

    private RequestQueue queue;

    /**
     * Hospital sent to the detail screen with the tapped doctor; it is the same for every row.
     */
    private HisHospitalEntity hosEntity;

    public DoctorTimeListAdapter(Context context, List<HisDoctorEntity> list, HisHospitalEntity hosEntity) {
        super(context, list);
        // All adapter instances share one Volley request queue; each builds its own image loader,
        // so images are cached per adapter through BitmapCache.
        queue = BaseApplication.getRequestQueue(context);
        imageLoader = new ImageLoader(queue, new BitmapCache());
        this.hosEntity = hosEntity;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        // A null convertView means there is no recycled row to reuse, so a new one is inflated and
        // its children are cached in a fresh holder. Otherwise the holder set as the tag at first
        // inflation is reused.
        if (convertView == null) {
            convertView = getmInflater().inflate(R.layout.view_doctor_list_time_item, null);
            viewHolder = new ViewHolder();
            viewHolder.imageViewFace = (CircleImageView) convertView.findViewById(R.id.imageViewFace);
            viewHolder.textViewName = (TextView) convertView.findViewById(R.id.textViewName);
            viewHolder.textViewTitle = (TextView) convertView.findViewById(R.id.textViewTitle);
            viewHolder.textViewExpert = (TextView) convertView.findViewById(R.id.textViewExpert);
            viewHolder.textViewStatusEnabled = (TextView) convertView.findViewById(R.id.textViewStatusEnabled);
            viewHolder.textViewStatusExpire = (TextView) convertView.findViewById(R.id.textViewStatusExpire);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        HisDoctorEntity entity = (HisDoctorEntity) getList().get(position);

        // A null entry skips all binding, so the row is returned as it was when inflated or last
        // bound, including any earlier click listener.
        if (entity != null) {
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The entry is looked up again by position at tap time, so if the list changed
                    // after binding, the doctor now at that position is the one opened.
                    jumpByIntent((HisDoctorEntity)getList().get(position));
                }
            });

            //展示图像
            if (viewHolder.imageContainer != null) {
                // Without this, a late response for the row's previous doctor could land on this
                // image view after it has been rebound to another doctor.
                viewHolder.imageContainer.cancelRequest();
                viewHolder.imageContainer = null;
            }

            if (StrUtil.isNotEmpty(entity.getImgUrl())){
                // The same default face is used while loading and on error. The listener is bound
                // to this holder's image view; the earlier request of a recycled row is cancelled above.
                viewHolder.imageContainer = imageLoader.get(HttpHelper.loadImageHttpUrlString(getContext(), entity.getImgUrl()), ImageLoader.getImageListener(viewHolder.imageViewFace, R.drawable.ico_doctor_face, R.drawable.ico_doctor_face));
            }else{
                String name = entity.getName();
                //如果是中文的话，取最后一个汉语字符，如果不是取第一个
                if(StrUtil.isContainChinese(name)) {
                    // Example: a name of three Han characters yields a bitmap of its third
                    // character, while "Smith" yields one of "S". Because the loader request was
                    // cancelled above, this bitmap is not overwritten later.
                    Bitmap bitmap = ImageUtil.generateImgFromChar(getContext(), name.substring(name.length() - 1));
                    viewHolder.imageViewFace.setImageBitmap(bitmap);
                }else {
                    Bitmap bitmap = ImageUtil.generateImgFromChar(getContext(), name.substring(0, 1));
                    viewHolder.imageViewFace.setImageBitmap(bitmap);
                }
            }

            viewHolder.textViewTitle.setText(entity.getTitle());
            viewHolder.textViewName.setText(entity.getName());
            // The skills text follows the "擅长：" label. "无" is substituted only when skills is
            // null, so an empty string leaves just the label.
            viewHolder.textViewExpert.setText("擅长："+(entity.getSkills()==null?"无":entity.getSkills()));
            // Each branch sets both status views because a recycled row may still carry the other
            // state's visibility.
            if(entity.isAppoint()) {
                viewHolder.textViewStatusEnabled.setVisibility(View.VISIBLE);
                viewHolder.textViewStatusExpire.setVisibility(View.GONE);
            }else{
                viewHolder.textViewStatusExpire.setVisibility(View.VISIBLE);
                viewHolder.textViewStatusEnabled.setVisibility(View.GONE);
            }
        }
        return convertView;
    }


    /**
     * Starts DoctorDetailActivity with the tapped doctor under the extra key "doctor" and the
     * adapter's hospital under "hospital".
     */
    private void jumpByIntent(HisDoctorEntity doctorEntity) {
        Intent intent = new Intent();
        intent.setClass(getContext(), DoctorDetailActivity.class);
        intent.putExtra("doctor", doctorEntity);
        intent.putExtra("hospital", hosEntity);
        getContext().startActivity(intent);
    }

    /**
     * Per-row cache of child views plus the row's pending image request, kept as the view tag so
     * each recycled view tracks its own request.
     */
    private class ViewHolder {
        private CircleImageView imageViewFace;
        private TextView textViewName;
        private TextView textViewTitle;
        private TextView textViewExpert;
        private TextView textViewStatusEnabled;
        private TextView textViewStatusExpire;
        private ImageLoader.ImageContainer imageContainer;
    }
}
