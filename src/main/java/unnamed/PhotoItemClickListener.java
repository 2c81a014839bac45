/*
 * Toggles the selection of a photo in the picker grid when its item is tapped. The item view's tag
 * records the state, null or 0 for unselected and 1 for selected. Each toggle shows or hides the
 * check image, sets the checked flag on the photo at the same position in ChooseImageActivity's
 * list and moves ChoosePhotoAdapter.selectedCount by one.
 */
package unnamed;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Toast;

import com.obvotor.meetup.R;
import com.obvotor.meetup.event.activity.ChooseImageActivity;
import com.obvotor.meetup.model.photo;

/**
 * 此类 为 相册选择图片的点击事件监听
 */
public class PhotoItemClickListener implements AdapterView.OnItemClickListener {
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ImageView imageView = (ImageView) view.findViewById(R.id.imageSelImage);
        Log.v("!!!TAG", view.getTag() + "");
        // ChoosePhotoAdapter tags only the inner image, not the cell, so a cell's tag starts null
        // and its first tap selects. Any non-null tag must be an Integer for the cast.
        if (view.getTag() == null || (int) (view.getTag()) == 0) {
            // 已选中9张图片时，提示用户不能继续
            if (ChoosePhotoAdapter.selectedCount >= 9) {
                Toast.makeText(view.getContext().getApplicationContext(), "最多只能选择9张图片", Toast.LENGTH_LONG).show();
                return;
            }

            imageView.setVisibility(View.VISIBLE);
            view.setTag(1);
            ChooseImageActivity.getList().getPhotos().get(position).setChecked(true);
            ChoosePhotoAdapter.selectedCount++;
            Log.v("!!!TAG1", view.getTag() + "");
        } else {
            imageView.setVisibility(View.GONE);
            view.setTag(0);
            ChooseImageActivity.getList().getPhotos().get(position).setChecked(false);
            ChoosePhotoAdapter.selectedCount--;
            Log.v("!!!TAG2", view.getTag() + "");
        }
    }
}
