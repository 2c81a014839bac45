/*
 * Fills a grid with small thumbnails of event photos for picking. Each cell loads a "-200x200"
 * variant of the photo's path from the image service and keeps the full path in the image's tag.
 * The static selectedCount is the running total of picks that PhotoItemClickListener updates.
 */
package unnamed;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obvotor.meetup.R;
import com.obvotor.meetup.common.Constant;
import com.obvotor.meetup.event.adapter.BaseViewAdapter;
import com.obvotor.meetup.model.GetEventPhotosResponse;
import com.obvotor.meetup.model.photo;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class ChoosePhotoAdapter extends BaseViewAdapter {
    private static final Gson GSON = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
    private Context context;
    private GetEventPhotosResponse response;
    /**
     * Static and never reset by the constructor, so the count carries over between instances until
     * other code changes it.
     */
    public static int selectedCount = 0;

    public ChoosePhotoAdapter(Context context, GetEventPhotosResponse response) {
        this.context = context;
        this.response = response;
        // The response must not be null; it is dereferenced here and in getCount and getView.
        Log.v("TEST", response.getCount() + "");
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
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.choose_image_cell, null);
        }
        final ImageView imageView = (ImageView) convertView.findViewById(R.id.choose_image_item);
        String path = response.getPhotos().get(position).getPath();
        // Every ".jpg" in the path is replaced, so "a/b.jpg" becomes "a/b-200x200.jpg"; a path
        // without ".jpg", such as one ending in ".png", is loaded unchanged.
        String imagePath = path.replace(".jpg", "-200x200.jpg");
        loadBitmap(imageView, Constant.IMAGE_SERVICE_URL + imagePath, null);
        // The tag holds the original path, not the thumbnail path.
        imageView.setTag(path);
        return convertView;
    }
}
