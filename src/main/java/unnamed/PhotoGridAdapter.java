/*
 * Shows all photos of an event in a grid, each with a thumbnail and "by" plus the uploader's name.
 * Tapping a photo opens a pager activity after setting its static list and start index. A long
 * press is enabled only on photos the current user uploaded; it opens a delete popup that removes
 * the photo on the server and then from the local response. setResponse swaps in new data and
 * redraws. One popupWindow field is shared by all cells.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obvotor.meetup.R;
import com.obvotor.meetup.common.Constant;
import com.obvotor.meetup.common.Profile;
import com.obvotor.meetup.common.RestApiManager;
import com.obvotor.meetup.event.activity.EventImageViewPagerActivity;
import com.obvotor.meetup.event.adapter.BaseViewAdapter;
import com.obvotor.meetup.model.GetEventPhotosResponse;
import com.obvotor.meetup.model.photo;
import com.obvotor.meetup.util.Screen;
import com.obvotor.meetup.util.dialog.DialogFactory;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * 此 类为 活动内展示所有图片的Adapter
 */
public class PhotoGridAdapter extends BaseViewAdapter {
    private static final Gson GSON = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
    private Context context;
    private GetEventPhotosResponse response;
    /**
     * Holds the latest popup, which is dismissed before another is opened.
     */
    private PopupWindow popupWindow;

    public PhotoGridAdapter(Context context, GetEventPhotosResponse response) {
        this.context = context;
        this.response = response;
    }

    public void setResponse(GetEventPhotosResponse response) {
        this.response = response;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return response.getPhotos().size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.add_event_pic_cell, null);
        }
        final ImageView imageView = (ImageView) convertView.findViewById(R.id.event_pic_item);
        TextView textView = (TextView) convertView.findViewById(R.id.event_pic_tv);
        // The image height is a third of the screen width: on a 1080 px screen each image is 360
        // px tall.
        imageView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, Screen.getScreenWidth(context) / 3));
        final photo photoItem = response.getPhotos().get(position);
        // Thumbnail names add "-200x200" before ".jpg", so "a/b.jpg" loads "a/b-200x200.jpg".
        String imagePath = photoItem.getPath().replace(".jpg", "-200x200.jpg");
        loadBitmap(imageView, Constant.IMAGE_SERVICE_URL + imagePath, null);
        imageView.setTag(photoItem);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                photo photo = (photo) v.getTag();
                // The pager gets the adapter's own list object and the position captured when this
                // cell was bound.
                EventImageViewPagerActivity.imageList = response.getPhotos();
                EventImageViewPagerActivity.curPostion = position;
                // 单击图片查看图片
                Intent intent = new Intent(context, EventImageViewPagerActivity.class);
                context.startActivity(intent);
            }
        });
        // The long press is enabled only when the uploader's id matches the logged-in user's id.
        if (Profile.getUser().getId() == Integer.valueOf(photoItem.getUpload_user_id()).intValue()) {
            // 只有自己上传的图片，长按时才弹出删除窗口
            imageView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (popupWindow != null && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                    popupWindow = DialogFactory.getDeletePopupWindow(context, new DialogFactory.MyDeleteImageListener() {
                        @Override
                        public void onClick(int deleteType) {
                            if (deleteType == 0) {
                                // 只有选择删除时才执行删除操作
                                if (RestApiManager.deleteEventPhotos(photoItem.getId())) {
                                    Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT).show();
                                    response.setCount(response.getCount() - 1);
                                    response.getPhotos().remove(position);
                                    PhotoGridAdapter.this.notifyDataSetChanged();
                                } else {
                                    Toast.makeText(context, "删除失败", Toast.LENGTH_SHORT).show();
                                }
                            }
                            // Dismissed in every case: deleted, failed, or another choice.
                            popupWindow.dismiss();
                        }
                    });
                    // The x offset is a sixth of the screen width minus 25 dp, and the y offset is
                    // minus a sixth minus 30 dp; on a 1080 px screen that is 180 px and -180 px,
                    // each less the dip2px value.
                    popupWindow.showAsDropDown(v, Screen.getScreenWidth(context) / 6 - Screen.dip2px(context, 25), -Screen.getScreenWidth(context) / 6 - Screen.dip2px(context, 30));
                    // Returning true consumes the long press, so the click listener is not also
                    // fired.
                    return true;
                }
            });
        } else {
            // Recycled cells may still hold an earlier owner's long-press listener, so it is
            // cleared here.
            imageView.setOnLongClickListener(null);
        }
        textView.setText("by " + photoItem.getUpload_user().getName());
        return convertView;
    }

}
