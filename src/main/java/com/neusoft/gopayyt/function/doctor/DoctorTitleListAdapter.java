/*
 * Binds a list of doctors to rows that show a face image, name, title, skills and appointment
 * status. Tapping a row opens the doctor detail screen with the doctor, the hospital and the
 * department. Each row's child views are found once and cached in a ViewHolder set as the row's
 * tag, so recycled rows reuse them. A doctor with an image URL gets a face loaded through a Volley
 * ImageLoader. Otherwise the face is a bitmap drawn from one character of the name. Both the
 * hospital and the department are fixed at construction and shared by all rows.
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
import com.neusoft.gopayyt.function.department.data.HisDepartmentEntity;
import com.neusoft.gopayyt.function.doctor.data.BitmapCache;
import com.neusoft.gopayyt.function.doctor.data.HisDoctorEntity;
import com.neusoft.gopayyt.function.hospitallist.data.HisHospitalEntity;

import java.util.List;

public class DoctorTitleListAdapter extends BaseListAdapter<HisDoctorEntity> {
    private ImageLoader imageLoader;

    private RequestQueue queue;

    /**
     * Hospital sent to the detail screen with whichever doctor is tapped; the same value for every
     * row.
     */
    private HisHospitalEntity hosEntity;

    /**
     * Department sent to the detail screen under the key "curDept"; the same value for every row.
     */
    private HisDepartmentEntity deptEntity;

    public DoctorTitleListAdapter(Context context, List<HisDoctorEntity> list, HisHospitalEntity hosEntity, HisDepartmentEntity deptEntity) {
        super(context, list);
        // All instances share one request queue; each instance owns its own image cache, which
        // is not shared with other adapters.
        queue = BaseApplication.getRequestQueue(context);
        imageLoader = new ImageLoader(queue, new BitmapCache());
        this.hosEntity = hosEntity;
        this.deptEntity = deptEntity;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        // With no recycled view, a new row is inflated and its children are cached in a new
        // holder. A recycled row already carries its holder as the tag.
        if (convertView == null) {
            convertView = getmInflater().inflate(R.layout.view_doctor_list_title_item, null);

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

        // A null entry skips binding entirely, so the row keeps whatever content and click
        // listener it had when inflated or last bound.
        if (entity != null) {
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The doctor is fetched by position when the tap happens, not when the row was
                    // bound. If the list has changed in between, the doctor currently at that
                    // position is opened.
                    jumpByIntent((HisDoctorEntity)getList().get(position));
                }
            });

            //展示图像

            if (viewHolder.imageContainer != null) {
                // Cancelling matters because a recycled row may still have a request running for
                // another doctor. Its response would otherwise replace this row's face.
                viewHolder.imageContainer.cancelRequest();
                viewHolder.imageContainer = null;
            }
            if (StrUtil.isNotEmpty(entity.getImgUrl())){
                // While loading and on failure the same placeholder face is shown. A pending
                // request from the row's earlier use is cancelled before this one starts.
                viewHolder.imageContainer = imageLoader.get(HttpHelper.loadImageHttpUrlString(getContext(), entity.getImgUrl()), ImageLoader.getImageListener(viewHolder.imageViewFace, R.drawable.ico_doctor_face, R.drawable.ico_doctor_face));
            }else{
                String name = entity.getName();
                //如果是中文的话，取最后一个汉语字符，如果不是取第一个
                if(StrUtil.isContainChinese(name)) {
                    // Example: a name of three Han characters yields a bitmap of its third
                    // character, while "Smith" gives one of "S". No loader request remains on this
                    // row to overwrite it.
                    Bitmap bitmap = ImageUtil.generateImgFromChar(getContext(), name.substring(name.length() - 1));
                    viewHolder.imageViewFace.setImageBitmap(bitmap);
                }else {
                    Bitmap bitmap = ImageUtil.generateImgFromChar(getContext(), name.substring(0, 1));
                    viewHolder.imageViewFace.setImageBitmap(bitmap);
                }
            }

            viewHolder.textViewTitle.setText(entity.getTitle());
            viewHolder.textViewName.setText(entity.getName());
            // The "擅长：" label is followed by the skills text. "无" is used only when skills is
            // null, so an empty string shows the label alone.
            viewHolder.textViewExpert.setText("擅长："+(entity.getSkills()==null?"无":entity.getSkills()));
            // Both status views are set in each branch, since a recycled row may still show the
            // other state.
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
     * Starts DoctorDetailActivity with the tapped doctor under "doctor", the hospital under
     * "hospital" and the department under "curDept".
     */
    private void jumpByIntent(HisDoctorEntity doctorEntity) {
        Intent intent = new Intent();
        intent.setClass(getContext(), DoctorDetailActivity.class);
        intent.putExtra("doctor", doctorEntity);
        intent.putExtra("hospital", hosEntity);
        intent.putExtra("curDept", deptEntity);
        getContext().startActivity(intent);
    }

    /**
     * Cached child views of one row, plus its in-flight image request so the request can be
     * cancelled when the row is rebound.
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
