/*
 * Fills a grid from hobby_item with one cell per category, showing its image, its name and a
 * selected or unselected mark. A category counts as selected if its id is in the caller's
 * selectedIds set or its own checked flag is set. The row tag is set to 1 for selected and 0
 * otherwise. The list and the set are the caller's own objects, held by reference.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvotor.meetup.R;
import com.obvotor.meetup.common.Constant;
import com.obvotor.meetup.event.adapter.BaseViewAdapter;
import com.obvotor.meetup.model.Category;

import java.util.HashSet;
import java.util.List;

/**
 * 此类 为 填充通用模板hobby_item.xml文件的Adapter
 */
public class HobbyAdapter extends BaseViewAdapter {

    private List<Category> categories;
    private HashSet<Integer> selectedIds;
    private Context context;

    public HobbyAdapter(Context context, List<Category> categories, HashSet<Integer> selectedIds) {
        this.context = context;
        this.categories = categories;
        this.selectedIds = selectedIds;
    }

    @Override
    public int getCount() {
        return categories.size();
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
            convertView = LayoutInflater.from(context).inflate(R.layout.hobby_item, null);
        }
        // Reset first because recycled rows may still carry 1 from the category they showed
        // before.
        convertView.setTag(0);
        Category category = categories.get(position);
        ImageView imgView = (ImageView) convertView.findViewById(R.id.hobbyImg);
        ImageView selImgView = (ImageView) convertView.findViewById(R.id.hobbySelImage);
        loadBitmap(imgView, Constant.IMAGE_SERVICE_URL + category.getImage(), null);
        // A match in the set also sets the category's checked flag, so it keeps showing as
        // selected even if its id is later removed from the set.
        if (selectedIds.contains(category.getId())) {
            selImgView.setImageResource(R.drawable.category_selected);
            category.setChecked(true);
            convertView.setTag(1);
        } else if (category.isChecked()) {
            selImgView.setImageResource(R.drawable.category_selected);
            convertView.setTag(1);
        } else {
            // Setting the unselected image explicitly stops a recycled row from keeping an earlier
            // selected mark.
            selImgView.setImageResource(R.drawable.category_unselected);
        }
        TextView tv = (TextView) convertView.findViewById(R.id.hobbyClass);
        tv.setText(category.getName());
        return convertView;
    }
}
