package unnamed;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.obvotor.meetup.R;
import com.obvotor.meetup.event.activity.ChooseCategoriesActivity;

/**
 * 此类 为 选择分类的点击事件监听
 * <p/>
 * The cell's tag is 1 while its category is selected and 0 otherwise (set by HobbyAdapter); a tap
 * toggles it and the Category's checked flag in the ChooseCategoriesActivity list.
 */
public class CategoryItemClickListener implements AdapterView.OnItemClickListener {
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ImageView selImgView = (ImageView) view.findViewById(R.id.hobbySelImage);
        if (view.getTag() == null || (int) (view.getTag()) == 0) {
            selImgView.setImageResource(R.drawable.category_selected);
            view.setTag(1);
            ChooseCategoriesActivity.getList().get(position).setChecked(true);
        } else {
            selImgView.setImageResource(R.drawable.category_unselected);
            view.setTag(0);
            ChooseCategoriesActivity.getList().get(position).setChecked(false);
        }
    }
}
