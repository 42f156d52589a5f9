/*
 * Binds a list of product comments to list rows, each showing the commenter's head image, name,
 * comment text and time. The adapter keeps the list it is given, and getCount and getView read it
 * directly. getView reuses recycled rows through a ViewHolder stored as the row's tag. It loads
 * the head image through the shared ImageLoader and gives each row a slide-in animation chosen by
 * whether its position is even or odd.
 */
package org.ralravo.wow.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.ralravo.wow.Entity.ProductCommentInfo;
import org.ralravo.wow.Lib.LoadImageOptions;
import org.ralravo.wow.R;

 public class ProductCommentListAdapter extends BaseAdapter {
 	/**
 	 * Held by reference and never copied, so it must be non-null. Edits the caller makes show up
 	 * after the list view is told the data changed.
 	 */
 	private ArrayList<ProductCommentInfo> productCommentList = null;

 	private LayoutInflater inflater;
 	private ImageLoader imageLoader;
 	private Animation push_left_in;
 	private Animation push_right_in;
 	private Animation slide_top_to_bottom;
 	private Animation slide_bottom_to_top;

 	public ProductCommentListAdapter(ArrayList<ProductCommentInfo> productCommentInfos, Context context) {
 		imageLoader = ImageLoader.getInstance();
 		inflater = LayoutInflater.from(context);
 		productCommentList = productCommentInfos;

 		push_left_in = AnimationUtils.loadAnimation(context, R.anim.push_left_in);
 		push_right_in = AnimationUtils.loadAnimation(context, R.anim.push_right_in);
 		slide_top_to_bottom = AnimationUtils.loadAnimation(context, R.anim.slide_top_to_bottom);
 		slide_bottom_to_top = AnimationUtils.loadAnimation(context, R.anim.slide_bottom_to_top);
 	}
    @Override
    public int getCount() {    	
        return productCommentList.size();
    }
    @Override
    public Object getItem(int position) {
        // Returns null for every position, so callers must read comments from the list they passed
        // in.
        return null;
    }
    @Override
    public long getItemId(int position) {
        // The position doubles as the ID, so IDs shift whenever items are inserted or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder holder = null;
        // A null convertView means there is no row to recycle. One is inflated and its child views
        // are cached in a ViewHolder tag, so later binds skip findViewById.
        if (view == null) {
            view = inflater.inflate(R.layout.uc_productcommentlist, parent, false);
            holder = new ViewHolder();
            assert view != null;
            holder.userHeadImage = (ImageView) view.findViewById(R.id.uc_productcomment_userimage);
            holder.userName = (TextView) view.findViewById(R.id.uc_productcomment_username);
            holder.commentDesc = (TextView) view.findViewById(R.id.uc_productcomment_desc);
            holder.commentTime = (TextView) view.findViewById(R.id.uc_productcomment_time);
            
            view.setTag(holder);
        } else {
        	holder = (ViewHolder) view.getTag();            
        }
        holder.userName.setText(productCommentList.get(position).getUserName());
       
        String userHeadUrl=productCommentList.get(position).getUserHeadUrl();
        // Only a null URL falls back to the bundled default head image. Any non-null string is
        // passed as given to the HTTP image options with the argument 60.
        if (userHeadUrl != null && userHeadUrl.length() >= 0) {
        	imageLoader.displayImage(userHeadUrl+"", holder.userHeadImage, LoadImageOptions.getHttpImageOptions(60));
		} else {
			imageLoader.displayImage("drawable://" + R.drawable.user_head, holder.userHeadImage, LoadImageOptions.getLocalImageOptions(60));
		}
        holder.commentDesc.setText(productCommentList.get(position).getCommentDesc());
        holder.commentTime.setText(productCommentList.get(position).getCommentTime());
       
         // Even positions get one slide-in and odd positions the other. Both Animation objects are
         // shared by every row, so each bind resets the shared duration to 500 ms before attaching
         // it.
         if (position % 2 == 0) {        	 
 			push_left_in.setDuration(500);
 			view.setAnimation(push_left_in);
 		} else {
 			push_right_in.setDuration(500);
 			view.setAnimation(push_right_in);
 		}
       
        return view;
    }
    
    static class ViewHolder {
    	ImageView userHeadImage;
    	TextView userName;
        TextView commentDesc;
        TextView commentTime;
    }
 
 }
