/*
 * Shows a list of doctors with an avatar, title, skills, hospital, department and a bookable or
 * expired badge. A tap opens DoctorDetailActivity with the doctor and the hospital given to the
 * constructor. A long press asks for confirmation and then sends an unstar request; an "OK" reply
 * removes the doctor from the list and redraws it. Avatars first show a bitmap built from one
 * character of the name and are then replaced by the Volley-loaded image. The view's tag holds the
 * URL requested for that row, so a late response never lands on a recycled row.
 */
package com.neusoft.gopayyt.function.doctor;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.neusoft.gopayyt.init.BaseApplication;
import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.base.http.HttpHelper;
import com.neusoft.gopayyt.base.net.NCallback;
import com.neusoft.gopayyt.base.net.NRestAdapter;
import com.neusoft.gopayyt.base.ui.CircleImageView;
import com.neusoft.gopayyt.base.utils.ImageUtil;
import com.neusoft.gopayyt.base.utils.LogUtil;
import com.neusoft.gopayyt.base.utils.StrUtil;
import com.neusoft.gopayyt.core.adapter.BaseListAdapter;
import com.neusoft.gopayyt.core.net.cookie.PersistentCookieStore;
import com.neusoft.gopayyt.doctor.DoctorDetailActivity;
import com.neusoft.gopayyt.favorite.FavoriteActivity;
import com.neusoft.gopayyt.function.doctor.data.BitmapCache;
import com.neusoft.gopayyt.function.doctor.data.HisDoctorEntity;
import com.neusoft.gopayyt.function.hospitallist.data.HisHospitalEntity;

import java.util.List;

import retrofit.client.Header;

public class DoctorListAdapter extends BaseListAdapter<HisDoctorEntity> {

    private Context mContext;
    private HisHospitalEntity hosEntity;
    private RequestQueue queue;
    private ImageLoader imageLoader;

    public DoctorListAdapter(Context context, List<HisDoctorEntity> list, HisHospitalEntity hosEntity) {
        super(context, list);
        this.mContext = context;
        // All adapters share one Volley queue; each creates its own image loader, backed by
        // BitmapCache, for avatar downloads.
        queue = BaseApplication.getRequestQueue(context);
        imageLoader = new ImageLoader(queue, new BitmapCache());
        this.hosEntity = hosEntity;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        if (convertView == null) {
            convertView = getmInflater().inflate(R.layout.view_doctor_list_item, null);
            holder = new ViewHolder();
            holder.imageViewFace = (CircleImageView) convertView.findViewById(R.id.imageViewFace);
            holder.textViewName = (TextView) convertView.findViewById(R.id.textViewName);
            holder.textViewTitle = (TextView) convertView.findViewById(R.id.textViewTitle);
            holder.textViewExpert = (TextView) convertView.findViewById(R.id.textViewExpert);
            holder.textViewStatusEnabled = (TextView) convertView.findViewById(R.id.textViewStatusEnabled);
            holder.textViewStatusExpire = (TextView) convertView.findViewById(R.id.textViewStatusExpire);
            holder.textViewHospital = (TextView) convertView.findViewById(R.id.textViewHospital);
            holder.textViewDept = (TextView) convertView.findViewById(R.id.textViewDept);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final HisDoctorEntity docEntity = this.getList().get(position);
        // The listeners and field bindings below only run for a non-null entry.
        if (docEntity != null) {

            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    jumpByIntent(docEntity);
                }
            });

            /**
             * 长按弹出取消关注确认
             */
            convertView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    new MaterialDialog.Builder(mContext).title(R.string.prompt_alert)
                            .content("您确定要取消关注吗？")
                            .positiveText(R.string.action_confirm)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                                    // The dialog is closed right after the request is sent; the
                                    // list only changes later, in the request callback.
                                    unSetStar(docEntity);
                                    dialog.dismiss();
                                }
                            }).negativeText(R.string.action_cancel).onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            dialog.dismiss();
                        }
                    }).show();

                    return true;
                }
            });

            final ImageView faceView = holder.imageViewFace;
            // The URL is null when the doctor has no image path; in that case no network load is
            // started below.
            final String faceUrl = StrUtil.isNotEmpty(docEntity.getImgUrl())
                    ? HttpHelper.loadImageHttpUrlString(getContext(), docEntity.getImgUrl()) : null;
            // The tag is reset on every bind, so the check in onResponse sees the URL that the
            // view now belongs to, or null.
            faceView.setTag(faceUrl);
            String docName = docEntity.getName();
            // Names containing Chinese use their last character for the placeholder and other
            // names use their first; for example, "张三" gives "三" and "John" gives "J".
            if (StrUtil.isContainChinese(docName)) {
                holder.imageViewFace.setImageBitmap(
                        ImageUtil.generateImgFromChar(getContext(), docName.substring(docName.length() - 1)));
            } else {
                holder.imageViewFace.setImageBitmap(
                        ImageUtil.generateImgFromChar(getContext(), docName.substring(0, 1)));
            }
            if (StrUtil.isNotEmpty(docEntity.getImgUrl())) {
                //从网络找图像
                imageLoader.get(faceUrl, new ImageLoader.ImageListener() {

                    @Override
                    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                        // Volley can report a cached-miss response immediately with a null bitmap,
                        // and the tag comparison drops responses for a URL this recycled view no
                        // longer shows.
                        if (response.getBitmap() != null && faceUrl.equals(faceView.getTag())) {
                            faceView.setImageBitmap(response.getBitmap());
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                });
            }
            holder.textViewTitle.setText(docEntity.getTitle());
            holder.textViewName.setText(docEntity.getName());
            // An empty skills field is shown as "无" after the label.
            holder.textViewExpert.setText("擅长："
                    + (StrUtil.isEmpty(docEntity.getSkills()) ? "无" : docEntity.getSkills()));
            holder.textViewHospital.setText(docEntity.getHosName());
            holder.textViewDept.setText(docEntity.getDeptName());
            // Exactly one of the two badges is visible, chosen by the doctor's appoint flag.
            if (docEntity.isAppoint()) {
                holder.textViewStatusEnabled.setVisibility(View.VISIBLE);
                holder.textViewStatusExpire.setVisibility(View.GONE);
            } else {
                holder.textViewStatusExpire.setVisibility(View.VISIBLE);
                holder.textViewStatusEnabled.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    private class ViewHolder {
        private CircleImageView imageViewFace;
        private TextView textViewName;
        private TextView textViewTitle;
        private TextView textViewExpert;
        private TextView textViewStatusEnabled;
        private TextView textViewStatusExpire;
        private TextView textViewHospital;
        private TextView textViewDept;
    }

    /**
     * Both the doctor and the adapter's hospital are passed as extras under the keys "doctor" and
     * "hospital".
     */
    private void jumpByIntent(HisDoctorEntity docEntity) {
        Intent i = new Intent();

        i.setClass(getContext(), DoctorDetailActivity.class);
        i.putExtra("doctor", docEntity);
        i.putExtra("hospital", hosEntity);
        getContext().startActivity(i);
    }

    /**
     * 取消关注
     */
    private void unSetStar(final HisDoctorEntity docEntity) {
        // The request is sent with the persisted cookie store, so it carries the stored cookies.
        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        NRestAdapter<DoctorDetailActivity.FetchDoctorUnify> doctorAdapter =
                new NRestAdapter<>(mContext, HttpHelper.loadBaseHttpUrl(mContext), DoctorDetailActivity.FetchDoctorUnify.class);
        DoctorDetailActivity.FetchDoctorUnify doctorUnify = doctorAdapter.setCookie(myCookieStore).create();
        // If the service proxy cannot be created, nothing is sent and the user gets no feedback.
        if (doctorUnify == null) return;
        doctorUnify.setDoctorUnstar(docEntity.getId(), new NCallback<String>(mContext, String.class) {
            @Override
            public void onSuccess(int statusCode, List<Header> headers, String response) {
                // Only the exact reply "OK" counts as success; any other body, including null,
                // shows the failure toast.
                if (response != null && "OK".equals(response)) {
                    Toast.makeText(mContext, "已删除关注", Toast.LENGTH_LONG).show();
                    // The entity is removed by object identity from the adapter's own list, and
                    // the list is then redrawn.
                    DoctorListAdapter.this.getList().remove(docEntity);
                    DoctorListAdapter.this.notifyDataSetChanged();
                } else {
                    Toast.makeText(mContext, "取消关注失败，请稍候再试", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int type, String msg, Throwable throwable) {
                // The message is toasted only when the type lies between -9 and 9 and the message
                // is non-empty; it is logged in every case.
                if (type > -10 && type < 10 && StrUtil.isNotEmpty(msg)) {
                    Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
                }
                LogUtil.e(FavoriteActivity.class, msg);
            }
        });
    }

}
