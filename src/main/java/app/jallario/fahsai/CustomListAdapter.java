package app.jallario.fahsai;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

/**
 * Gift list adapter for activity_gift: one row per Movie with its thumbnail, title, point and
 * detail. The list is the activity's own, so notifyDataSetChanged shows what was added to it.
 */
public class CustomListAdapter extends BaseAdapter {
    private Activity activity;
    private LayoutInflater inflater;
    private List<Movie> movieItems;

    public CustomListAdapter(Activity activity, List<Movie> movieItems) {
        this.activity = activity;
        this.movieItems = movieItems;
    }

    @Override
    public int getCount() {
        return movieItems.size();
    }

    @Override
    public Object getItem(int location) {
        return movieItems.get(location);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (inflater == null) {
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_row_gift, parent, false);
        }
        ImageView thumbNail = (ImageView) convertView.findViewById(R.id.gift_thumbnail);
        TextView title = (TextView) convertView.findViewById(R.id.gift_title);
        TextView point = (TextView) convertView.findViewById(R.id.gift_point);
        TextView detail = (TextView) convertView.findViewById(R.id.gift_detail);

        Movie m = movieItems.get(position);
        Glide.with(activity).load(m.get_gift_thumbnail())
                .apply(new RequestOptions()
                        .placeholder(R.drawable.picture_loading)
                        .error(R.drawable.picture_no_load))
                .into(thumbNail);
        title.setText(m.get_gift_title());
        point.setText(m.get_gift_point());
        detail.setText(m.get_gift_detail());
        return convertView;
    }
}
