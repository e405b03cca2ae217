/*
 * Binds one widget.DVDInfo record to a dvd_item row: init fills the name, type and year texts and
 * the split score, reveals definition markers, and shows either the cached bitmap or one fetched
 * through LoadImage. setData must be called before init, because init reads data throughout. With
 * a Context, init inflates a fresh layout and points the given DVDView's fields at it; without
 * one, it reuses the views the DVDView already holds and leaves view unchanged. The fetched bitmap
 * is kept in a field, so a later init can show it without loading again.
 */
package com.elritia.mobiletv.entity;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elritia.mobiletv.R;
import com.elritia.mobiletv.common.BitmapUtil;
import com.elritia.mobiletv.common.Constant;
import com.elritia.mobiletv.common.LoadImage;
import com.elritia.mobiletv.widget.DVDView;

public class DVDItem {

    private View view = null;
    private ImageView imageView = null;
    private LoadImage loadImage = null;
    private TextView name = null;
    private TextView type = null;
    private TextView actor = null;
    private ImageView[] images = null;
    private com.elritia.mobiletv.widget.DVDInfo data = null;
    /**
     * Last bitmap delivered by LoadImage; reused by the next init as long as it has not been
     * recycled.
     */
    private Bitmap bitmap = null;
    private RelativeLayout.LayoutParams params = null;
    private TextView rScore = null;
	private TextView lScore = null;

    public DVDItem(LoadImage loadImage) {
        this.loadImage = loadImage;
    }

    public void init(Context context, DVDView dvdView) {
    	// The two branches differ only in inflating the layout and in clearing the image
    	// background when a cached bitmap is shown.
    	if(context!=null)
    	{
    		   LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  	         view = layoutInflater.inflate(R.layout.dvd_item, null);
  	         // Writes the found views into the DVDView so a later init without a Context can reuse
  	         // them.
  	         dvdView.imageView = (ImageView) view.findViewById(R.id.dvd_item_image);
  			dvdView.name = (TextView) view.findViewById(R.id.dvd_item_name);
  			dvdView.type = (TextView) view.findViewById(R.id.dvd_item_type);
  			dvdView.actor = (TextView) view.findViewById(R.id.dvd_item_actor);
  			dvdView.rScore = (TextView) view.findViewById(R.id.right_score);
  			dvdView.lScore = (TextView) view.findViewById(R.id.left_score);
  			
  			imageView = dvdView.imageView;
  	        params = (RelativeLayout.LayoutParams)imageView.getLayoutParams();
  	
  			
  			// Gives the loader the image view's layout width and height before any request is made
  			// by getBitmap.
  			if(loadImage!=null && params != null)
  			{
  				loadImage.setX(params.width);
  				loadImage.setY(params.height);
  			}
			
  			name = dvdView.name;
  	        type = dvdView.type;
  	        actor = dvdView.actor;
  	        name.setText(data.getName());
  	        type.setText("类型："+data.getType());
  	        actor.setText("上映："+data.getYears());
  	        
  	      // The score is split by character: for "8.5" the left view shows "8" and the right view
  	      // shows "5", skipping index 1; a one- or two-character score leaves the right view
  	      // empty.
  	      String score = data.getScore();
			if(score!=null)
			{
				lScore = dvdView.lScore;
				rScore = dvdView.rScore;
				lScore.setText(score.length() > 0 ? score.substring(0,1) : "");
				rScore.setText(score.length() > 2 ? score.substring(2,3) : "");
			}
  	        
			try{
  			// Definition is read as a count, and at most the first five markers are made visible,
  			// e.g. "7" shows five; any exception while parsing or showing them is swallowed by the
  			// empty catch.
  			int num = Integer.valueOf(data.getDefinition());
  			for(int i=0;i<num;i++)
  			{
  				if(i<5)
  				images[i].setVisibility(View.VISIBLE);
  			}
			}
			catch (Exception e){}
  			
  			if(bitmap != null && ! bitmap.isRecycled()){
  				if(Constant.SCREEN <= 2){
  					imageView.setImageBitmap(BitmapUtil.toCornerShadowFour(bitmap, 1, 1));
  				}
  				else {
  					imageView.setImageBitmap(BitmapUtil.toCornerShadowFour(bitmap, 3, 2));
  				}
  				imageView.setBackgroundResource(0);
  			}
  			else if( data.getCoverPic() != null ){
  				// Reached only when no usable bitmap is cached; the image view is filled later by
  				// the callback.
  				getBitmap( data.getCoverPic() );
  			}
    	}
    	else
    	{
    			// Same binding as above, but onto views the DVDView already holds, so that DVDView
    			// must have been initialised earlier.
    			imageView = dvdView.imageView;
    	        params = (RelativeLayout.LayoutParams)imageView.getLayoutParams();
    	
    			
    			if(loadImage!=null && params != null)
    			{
    				loadImage.setX(params.width);
    				loadImage.setY(params.height);
    			}
 			
 			name = dvdView.name;
 	        type = dvdView.type;
 	        actor = dvdView.actor;
 	        name.setText(data.getName());
 	        type.setText("类型："+data.getType());
 	        actor.setText("上映："+data.getYears());
 	        
 	      String score = data.getScore();
			if(score!=null)
			{
				lScore = dvdView.lScore;
				rScore = dvdView.rScore;
				lScore.setText(score.length() > 0 ? score.substring(0,1) : "");
				rScore.setText(score.length() > 2 ? score.substring(2,3) : "");
			}
  	        
			try{
 			int num = Integer.valueOf(data.getDefinition());
 			for(int i=0;i<num;i++)
 			{
 				if(i<5)
 				images[i].setVisibility(View.VISIBLE);
 			}
			}
			catch (Exception e){}
 			
 			if(bitmap != null && ! bitmap.isRecycled()){
 				if(Constant.SCREEN <= 2){
 					imageView.setImageBitmap(BitmapUtil.toCornerShadowFour(bitmap, 1, 1));
 				}
 				else {
 					imageView.setImageBitmap(BitmapUtil.toCornerShadowFour(bitmap, 3, 2));
 				}
 			}
 			else if( data.getCoverPic() != null ){
 				getBitmap( data.getCoverPic() );
 			}
    	}


    }

    /**
     * Requests the image keyed by data.getBitmapId(); the callback stores the result in bitmap
     * and, if it is usable, clears the placeholder background and shows it with the same
     * screen-dependent corner treatment as init. The callback writes into whichever view imageView
     * refers to when it fires, so calling init again with another DVDView redirects it. Failures
     * reach exception, which does nothing, so the placeholder stays.
     */
    private void getBitmap( String imageUrl ){
    	loadImage.loadDrawable(data.getBitmapId(), imageUrl, new LoadImage.ImageCallback() {
			
			@Override
			public void imageLoaded(Bitmap imageDrawable) {
				bitmap = imageDrawable;
				
				if( bitmap != null && bitmap.isRecycled() == false ){
					imageView.setBackgroundResource(0);
					if(Constant.SCREEN <= 2){
						imageView.setImageBitmap(BitmapUtil.toCornerShadowFour(bitmap, 1, 1));
					}
					else {
						imageView.setImageBitmap(BitmapUtil.toCornerShadowFour(bitmap, 3, 2));
					}
				}
				
			}
			@Override
			public void exception(int tag) {
				
			}
		});
}
    
    
    public com.elritia.mobiletv.widget.DVDInfo getData() {
        return data;
    }

    public void setData(com.elritia.mobiletv.widget.DVDInfo data) {
        this.data = data;
    }

    public final View getView() {
        return view;
    }

}
