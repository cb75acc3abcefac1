/*
 * Runs a photo filter picker: getView inflates the editor layout, takes a full-size and a small
 * source bitmap from the callback, and calls init to build every filtered image and wire every
 * button. The preview shows the full-size image with the chosen filter, and ten thumbnails show
 * the small image with each filter. Tapping a thumbnail filters the full-size image again, swaps
 * the preview and moves the highlight border to that thumbnail's layout. Three actions end a
 * session: retake, delete after a confirm dialog, and use, which writes the preview as JPEG. Each
 * reports to the callback and then calls BitmapRecycle, so getView must have run first.
 */
package cn.com.obrovel.bbs_android.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.com.obrovel.bbs_android.R;
import cn.com.obrovel.bbs_android.listener.ImageEditorCallback;
import cn.com.obrovel.bbs_android.listener.ViewComponent;
import cn.com.obrovel.bbs_android.util.FilterImageUtil;

import com.umeng.common.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The host gets this editor's screen through getView from ViewComponent, and learns the outcome
 * only through the ImageEditorCallback calls made by the three closing buttons.
 */
public class ImageEditor implements ViewComponent{
	private Activity activity;
	private View view ;
	private ImageView editPhoto;
	/**
	 * The filtered full-size image now in the preview. Each filter click assigns a new bitmap
	 * here, and the "used" button compresses whatever this holds when it is tapped.
	 */
	private Bitmap editBitmap;
	/**
	 * This field and the nine after it hold the thumbnails. Each is the small source run through
	 * one filter, set once in init and shown on its own button.
	 */
	private Bitmap artworkBitmap;
	private Bitmap lomoBitmap;
	private Bitmap fenhongjiarenBitmap;
	private Bitmap danyaBitmap;
	private Bitmap hdrBitmap;
	private Bitmap abaoseBitmap;
	private Bitmap getefengBitmap;
	private Bitmap fuguBitmap;
	private Bitmap rouguangBitmap;
	private Bitmap heibaiseBitmap;
	/**
	 * The full-size source from the callback, and the input to every preview filter, both in init
	 * and in each thumbnail click.
	 */
	private Bitmap bitmap;
	/**
	 * The small source from the callback, used only to build the ten thumbnails, which keeps them
	 * cheaper than filtering the full image.
	 */
	private Bitmap smallBitmap;
	private ImageEditorCallback callback;
	/**
	 * Only stores its arguments. No view or bitmap exists until getView is called.
	 */
	public ImageEditor(Activity activity,ImageEditorCallback callback) {
		this.activity=activity;
		this.callback=callback;
	}
	
	/**
	 * These wrap each thumbnail ImageView. Their background is the only selection marker, drawable
	 * 02 for the chosen filter and 01 for the rest. They are fields because every click listener
	 * resets all ten.
	 */
	private LinearLayout artworkLayout;
	private LinearLayout lomoLayout;
	private LinearLayout fenhongjiarenLayout;
	private LinearLayout danyaLayout;
	private LinearLayout hdrLayout;
	private LinearLayout abaoseLayout;
	private LinearLayout getefengLayout;
	private LinearLayout fuguLayout;
	private LinearLayout rouguangLayout;
	private LinearLayout heibaiseLayout;
	
	/**
	 * Every call inflates a new layout and runs init again, which rebuilds all eleven filtered
	 * bitmaps. The source bitmaps and editPhoto must be set before init, because init filters the
	 * bitmaps and sets the preview drawable.
	 */
	@Override
	public View getView() {
		view=activity.getLayoutInflater().inflate(R.layout.image_editor, null);
		editPhoto=(ImageView) view.findViewById(R.id.edit_photo);
		this.bitmap=callback.imageEditorBitmap();
		this.smallBitmap=callback.imageEditorSmallBitmap();
		init();
		return view;
	}
	/**
	 * Frees all thirteen bitmaps held here, including the two sources from the callback, so the
	 * caller must not draw those afterwards. Every field is dereferenced without a null check.
	 * Call it only after getView, and at most once per getView call, because a second call would
	 * meet fields already nulled.
	 */
	public void BitmapRecycle(){
		bitmap.recycle();
		smallBitmap.recycle();
		artworkBitmap.recycle();
		lomoBitmap.recycle();
		fenhongjiarenBitmap.recycle();
		danyaBitmap.recycle();
		hdrBitmap.recycle();
		abaoseBitmap.recycle();
		getefengBitmap.recycle();
		fuguBitmap.recycle();
		rouguangBitmap.recycle();
		heibaiseBitmap.recycle();
		editBitmap.recycle();
		
		// Once recycled, the fields are cleared so this object no longer refers to the freed
		// bitmaps.
		bitmap=null;
		smallBitmap=null;
		artworkBitmap=null;
		lomoBitmap=null;
		fenhongjiarenBitmap=null;
		danyaBitmap=null;
		hdrBitmap=null;
		abaoseBitmap=null;
		getefengBitmap=null;
		fuguBitmap=null;
		rouguangBitmap=null;
		heibaiseBitmap=null;
		editBitmap=null;
		// Only asks the VM to collect. It does not make it run now.
		System.gc();
	}
	/**
	 * Order matters here. All filtered bitmaps are built first, then handed to the views, and the
	 * buttons that read the fields are wired last.
	 */
	private void init() {
		// The preview starts with the artwork filter, which matches the artwork layout getting the
		// highlighted background further down.
		editBitmap=FilterImageUtil.getFilterBitmap(bitmap, FilterImageUtil.getArtwork());//初始化编辑框内的位图
		artworkBitmap=FilterImageUtil.getFilterBitmap(smallBitmap, FilterImageUtil.getArtwork());//artwork风格
		lomoBitmap=FilterImageUtil.getFilterBitmap(smallBitmap, FilterImageUtil.getLomo());//lomo风格
		fenhongjiarenBitmap=FilterImageUtil.getFilterBitmap(smallBitmap, FilterImageUtil.getFenhongjiaren());//粉红佳人风格
		danyaBitmap=FilterImageUtil.getFilterBitmap(smallBitmap, FilterImageUtil.getDanya());//淡雅风格
		hdrBitmap=FilterImageUtil.getFilterBitmap(smallBitmap, FilterImageUtil.getHdr());//hdr风格
		abaoseBitmap=FilterImageUtil.getFilterBitmap(smallBitmap, FilterImageUtil.getAbaose());//阿宝色风格
		getefengBitmap=FilterImageUtil.getFilterBitmap(smallBitmap, FilterImageUtil.getGetefeng());//哥特风格
		fuguBitmap=FilterImageUtil.getFilterBitmap(smallBitmap, FilterImageUtil.getFugu());//复古风格
		rouguangBitmap=FilterImageUtil.getFilterBitmap(smallBitmap, FilterImageUtil.getRouguang());//柔光风格
		heibaiseBitmap=FilterImageUtil.getFilterBitmap(smallBitmap, FilterImageUtil.getHeibaise());//黑白色风格
		// The preview is set through a new BitmapDrawable, the same way every filter click later
		// replaces it.
		editPhoto.setImageDrawable(new BitmapDrawable(editBitmap));
		
		// Declared final because the toggle listener below captures it.
		final HorizontalScrollView hsv= (HorizontalScrollView)view.findViewById(R.id.ie_scroll);
        // Scrolls the strip back to its start so the first thumbnail, artwork, shows first.
        hsv.scrollTo(0, 0);
        // The toggle switches the strip between VISIBLE and GONE. GONE also frees its layout
        // space. Any state other than VISIBLE, INVISIBLE included, turns it VISIBLE.
        ImageView lvjing_but=(ImageView) view.findViewById(R.id.lvjing_but);
        lvjing_but.setOnClickListener(new OnClickListener() {
        		
				@Override
				public void onClick(View arg0) {
					if(hsv.getVisibility()==View.VISIBLE){
						hsv.setVisibility(View.GONE);
					}else{
						hsv.setVisibility(View.VISIBLE);
					}	 
				}
			});
		ImageView rephotograph=(ImageView) view.findViewById(R.id.rephotograph);
		// Retake reports the cancel before recycling, so the callback still runs while the bitmaps
		// are valid.
		rephotograph.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				callback.imageEditorCancel();
				BitmapRecycle();
			}
		});
		ImageView edit_del=(ImageView) view.findViewById(R.id.edit_del);
		// Nothing is deleted until the positive button is pressed, and the dialog is built again
		// on each tap.
		edit_del.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				new AlertDialog.Builder(activity)  
				.setTitle("是否删除？")
				.setPositiveButton("删除", new DialogInterface.OnClickListener() {
						@Override  
						public void onClick(DialogInterface dialog, int which) {
							// The index is the file's last name character, so a file named "img3"
							// gives "3". An empty name makes substring(-1, 0) throw
							// StringIndexOutOfBoundsException.
							File bitmapFile=callback.imageEditorFile();
							String name=bitmapFile.getName();
							// 文件名最后一个字符作为图片序号
							name= name.substring(name.length()-1,name.length());
							// The callback gets the index as a String, not the File, and the
							// bitmaps are freed only after it returns.
							callback.imageEditorDelete(name);
							BitmapRecycle();
						}  
				})  
				.setNegativeButton("返回", new DialogInterface.OnClickListener() {  
						// The negative button does nothing, so pressing it just closes the dialog
						// and the editor stays usable.
						@Override  
						public void onClick(DialogInterface dialog, int which) {  
			
						}  
				}).show(); 
			}
		});
		ImageView used=(ImageView) view.findViewById(R.id.used);
		// "Used" writes the current preview to the callback's file and hands over its path and
		// size.
		used.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				File bitmapFile=callback.imageEditorFile();
				try {
					// createNewFile returns false without throwing when the file already exists.
					// The stream opened next then replaces its contents.
					bitmapFile.createNewFile();
					FileOutputStream bitmapWriter=new FileOutputStream(bitmapFile);
					try {
						// JPEG at quality 100, the highest setting. The finally block closes the
						// stream even when compress throws.
						editBitmap.compress(CompressFormat.JPEG, 100, bitmapWriter);
					} finally {
						bitmapWriter.close();
					}
				} catch (IOException e) {
					// An IOException is only logged. Control still goes on to imageEditorOk below
					// with the same path.
					Log.e("-ImageEditor-", e.toString());
				}
				// Width and height must be read here, before BitmapRecycle nulls editBitmap on the
				// next line. Three of the arguments are passed as null.
				callback.imageEditorOk(bitmapFile.getAbsolutePath(), null, null, null,editBitmap.getWidth(),editBitmap.getHeight());
				BitmapRecycle();
			}
		});
		

		
		 // Each filter repeats the same three steps: find the thumbnail ImageView, find its
		 // wrapping layout, and show the prebuilt thumbnail. The view ids follow an
		 // edit_button_<name> and edit_button_<name>_layout pattern.
		 ImageView artwork=(ImageView) view.findViewById(R.id.edit_button_artwork);
		 artworkLayout=(LinearLayout) view.findViewById(R.id.edit_button_artwork_layout);
		 artwork.setImageBitmap(artworkBitmap);
		 
		 ImageView lomo=(ImageView) view.findViewById(R.id.edit_button_lomo);
		 lomoLayout=(LinearLayout) view.findViewById(R.id.edit_button_lomo_layout);
		 lomo.setImageBitmap(lomoBitmap);
		 
		 ImageView fenhongjiaren=(ImageView) view.findViewById(R.id.edit_button_fenhongjiaren);
		 fenhongjiarenLayout=(LinearLayout) view.findViewById(R.id.edit_button_fenhongjiaren_layout);
		 fenhongjiaren.setImageBitmap(fenhongjiarenBitmap);
		
		 ImageView danya=(ImageView) view.findViewById(R.id.edit_button_danya);
		 danyaLayout=(LinearLayout) view.findViewById(R.id.edit_button_danya_layout);
		 danya.setImageBitmap(danyaBitmap);
		 
		 ImageView hdr=(ImageView) view.findViewById(R.id.edit_button_hdr);
		 hdrLayout=(LinearLayout) view.findViewById(R.id.edit_button_hdr_layout);
		 hdr.setImageBitmap(hdrBitmap);
		 
		 ImageView abaose=(ImageView) view.findViewById(R.id.edit_button_abaose);
		 abaoseLayout=(LinearLayout) view.findViewById(R.id.edit_button_abaose_layout);
		 abaose.setImageBitmap(abaoseBitmap);
		 
		 ImageView getefeng=(ImageView) view.findViewById(R.id.edit_button_getefeng);
		 getefengLayout=(LinearLayout) view.findViewById(R.id.edit_button_getefeng_layout);
		 getefeng.setImageBitmap(getefengBitmap);
		 

		 ImageView fugu=(ImageView) view.findViewById(R.id.edit_button_fugu);
		 fuguLayout=(LinearLayout) view.findViewById(R.id.edit_button_fugu_layout);
		 fugu.setImageBitmap(fuguBitmap);
		 
		 ImageView rouguang=(ImageView) view.findViewById(R.id.edit_button_rouguang);
		 rouguangLayout=(LinearLayout) view.findViewById(R.id.edit_button_rouguang_layout);
		 rouguang.setImageBitmap(rouguangBitmap);

		 ImageView heibaise=(ImageView) view.findViewById(R.id.edit_button_heibaise);
		 heibaiseLayout=(LinearLayout) view.findViewById(R.id.edit_button_heibaise_layout);
		 heibaise.setImageBitmap(heibaiseBitmap);
		 
		 
		 // The starting highlight marks artwork, matching the artwork-filtered preview from the
		 // top of init. Adding a filter means adding a line here and in every listener below.
		 artworkLayout.setBackgroundResource(R.drawable.border_rounded_botton_image_editor02);
		 lomoLayout.setBackgroundResource(R.drawable.border_rounded_botton_image_editor01);
		 fenhongjiarenLayout.setBackgroundResource(R.drawable.border_rounded_botton_image_editor01);
		 danyaLayout.setBackgroundResource(R.drawable.border_rounded_botton_image_editor01);
		 hdrLayout.setBackgroundResource(R.drawable.border_rounded_botton_image_editor01);
		 abaoseLayout.setBackgroundResource(R.drawable.border_rounded_botton_image_editor01);
		 getefengLayout.setBackgroundResource(R.drawable.border_rounded_botton_image_editor01);
		 fuguLayout.setBackgroundResource(R.drawable.border_rounded_botton_image_editor01);
		 rouguangLayout.setBackgroundResource(R.drawable.border_rounded_botton_image_editor01);
		 heibaiseLayout.setBackgroundResource(R.drawable.border_rounded_botton_image_editor01);

		 // All ten listeners follow one pattern: set every layout to 01 except their own, which
		 // gets 02, then filter the full-size source again and show it. They use bitmap, not the
		 // thumbnail, so the preview keeps full resolution.
		 artwork.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					 artworkLayout.setBackgroundResource(R.drawable.border_rounded_botton_image_editor02);
					 lomoLayout.setBackgroundResource(R.drawable.border_rounded_botton_image_editor01);
					 fenhongjiarenLayout.setBackgroundResource(R.drawable.border_rounded_botton_image_editor01);
					 danyaLayout.setBackgroundResource(R.drawable.border_rounded_botton_image_editor01);
					 hdrLayout.setBackgroundResource(R.drawable.border_rounded_botton_image_editor01);
					 abaoseLayout.setBackgroundResource(R.drawable.border_rounded_botton_image_editor01);
					 getefengLayout.setBackgroundResource(R.drawable.border_rounded_botton_image_editor01);
					 fuguLayout.setBackgroundResource(R.drawable.border_rounded_botton_image_editor01);
					 rouguangLayout.setBackgroundResource(R.drawable.border_rounded_botton_image_editor01);
					 heibaiseLayout.setBackgroundResource(R.drawable.border_rounded_botton_image_editor01);

					 // Each click builds a new bitmap, even when the same filter is tapped twice
					 // in a row.
					 editBitmap=FilterImageUtil.getFilterBitmap(bitmap, FilterImageUtil.getArtwork());
					 editPhoto.setImageDrawable(new BitmapDrawable(editBitmap));
				}
			});
		 // The lomo listener highlights the second layout and applies getLomo to the full-size
		 // source.
		 lomo.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					 artworkLayout.setBackgroundResource(R.drawable.border_rounded_botton_image_editor01);
					 lomoLayout.setBackgroundResource(R.drawable.border_rounded_botton_image_editor02);
					 fenhongjiarenLayout.setBackgroundResource(R.drawable.border_rounded_botton_image_editor01);
					 danyaLayout.setBackgroundResource(R.drawable.border_rounded_botton_image_editor01);
					 hdrLayout.setBackgroundResource(R.drawable.border_rounded_botton_image_editor01);
					 abaoseLayout.setBackgroundResource(R.drawable.border_rounded_botton_image_editor01);
					 getefengLayout.setBackgroundResource(R.drawable.border_rounded_botton_image_editor01);
					 fuguLayout.setBackgroundResource(R.drawable.border_rounded_botton_image_editor01);
					 rouguangLayout.setBackgroundResource(R.drawable.border_rounded_botton_image_editor01);
					 heibaiseLayout.setBackgroundResource(R.drawable.border_rounded_botton_image_editor01);
					 
					 editBitmap=FilterImageUtil.getFilterBitmap(bitmap, FilterImageUtil.getLomo());
					 editPhoto.setImageDrawable(new BitmapDrawable(editBitmap));
				}
			});
		 // Same steps for fenhongjiaren, the third layout, using getFenhongjiaren.
		 fenhongjiaren.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					 artworkLayout.setBackgroundResource(R.drawable.border_rounded_botton_image_editor01);
					 lomoLayout.setBackgroundResource(R.drawable.border_rounded_botton_image_editor01);
					 fenhongjiarenLayout.setBackgroundResource(R.drawable.border_rounded_botton_image_editor02);
					 danyaLayout.setBackgroundResource(R.drawable.border_rounded_botton_image_editor01);
					 hdrLayout.setBackgroundResource(R.drawable.border_rounded_botton_image_editor01);
					 abaoseLayout.setBackgroundResource(R.drawable.border_rounded_botton_image_editor01);
					 getefengLayout.setBackgroundResource(R.drawable.border_rounded_botton_image_editor01);
					 fuguLayout.setBackgroundResource(R.drawable.border_rounded_botton_image_editor01);
					 rouguangLayout.setBackgroundResource(R.drawable.border_rounded_botton_image_editor01);
					 heibaiseLayout.setBackgroundResource(R.drawable.border_rounded_botton_image_editor01);

					 editBitmap=FilterImageUtil.getFilterBitmap(bitmap, FilterImageUtil.getFenhongjiaren());
					 editPhoto.setImageDrawable(new BitmapDrawable(editBitmap));
				}
			});
			// Same steps for danya, the fourth layout. Here the background resets and the
			// filtering sit in one block with no blank line between them.
			danya.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					 artworkLayout.setBackgroundResource(R.drawable.border_rounded_botton_image_editor01);
					 lomoLayout.setBackgroundResource(R.drawable.border_rounded_botton_image_editor01);
					 fenhongjiarenLayout.setBackgroundResource(R.drawable.border_rounded_botton_image_editor01);
					 danyaLayout.setBackgroundResource(R.drawable.border_rounded_botton_image_editor02);
					 hdrLayout.setBackgroundResource(R.drawable.border_rounded_botton_image_editor01);
					 abaoseLayout.setBackgroundResource(R.drawable.border_rounded_botton_image_editor01);
					 getefengLayout.setBackgroundResource(R.drawable.border_rounded_botton_image_editor01);
					 fuguLayout.setBackgroundResource(R.drawable.border_rounded_botton_image_editor01);
					 rouguangLayout.setBackgroundResource(R.drawable.border_rounded_botton_image_editor01);
					 heibaiseLayout.setBackgroundResource(R.drawable.border_rounded_botton_image_editor01);
					 // The filter runs after the backgrounds change, so the highlight moves before
					 // the possibly slow full-size filtering.
					 editBitmap=FilterImageUtil.getFilterBitmap(bitmap, FilterImageUtil.getDanya());
					 editPhoto.setImageDrawable(new BitmapDrawable(editBitmap));
				}
			});
			// Same steps for hdr, the fifth layout, using getHdr.
			hdr.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					 artworkLayout.setBackgroundResource(R.drawable.border_rounded_botton_image_editor01);
					 lomoLayout.setBackgroundResource(R.drawable.border_rounded_botton_image_editor01);
					 fenhongjiarenLayout.setBackgroundResource(R.drawable.border_rounded_botton_image_editor01);
					 danyaLayout.setBackgroundResource(R.drawable.border_rounded_botton_image_editor01);
					 hdrLayout.setBackgroundResource(R.drawable.border_rounded_botton_image_editor02);
					 abaoseLayout.setBackgroundResource(R.drawable.border_rounded_botton_image_editor01);
					 getefengLayout.setBackgroundResource(R.drawable.border_rounded_botton_image_editor01);
					 fuguLayout.setBackgroundResource(R.drawable.border_rounded_botton_image_editor01);
					 rouguangLayout.setBackgroundResource(R.drawable.border_rounded_botton_image_editor01);
					 heibaiseLayout.setBackgroundResource(R.drawable.border_rounded_botton_image_editor01);

					 editBitmap=FilterImageUtil.getFilterBitmap(bitmap, FilterImageUtil.getHdr());
					 editPhoto.setImageDrawable(new BitmapDrawable(editBitmap));
					 
				}
			});
			// Same steps for abaose, the sixth layout, using getAbaose.
			abaose.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					 artworkLayout.setBackgroundResource(R.drawable.border_rounded_botton_image_editor01);
					 lomoLayout.setBackgroundResource(R.drawable.border_rounded_botton_image_editor01);
					 fenhongjiarenLayout.setBackgroundResource(R.drawable.border_rounded_botton_image_editor01);
					  danyaLayout.setBackgroundResource(R.drawable.border_rounded_botton_image_editor01);
					 hdrLayout.setBackgroundResource(R.drawable.border_rounded_botton_image_editor01);
					 abaoseLayout.setBackgroundResource(R.drawable.border_rounded_botton_image_editor02);
					 getefengLayout.setBackgroundResource(R.drawable.border_rounded_botton_image_editor01);
					 fuguLayout.setBackgroundResource(R.drawable.border_rounded_botton_image_editor01);
					 rouguangLayout.setBackgroundResource(R.drawable.border_rounded_botton_image_editor01);
					 heibaiseLayout.setBackgroundResource(R.drawable.border_rounded_botton_image_editor01);

					 // Filtering always starts from the untouched source, so filters never stack.
					 // Picking abaose after hdr gives plain abaose.
					 editBitmap=FilterImageUtil.getFilterBitmap(bitmap, FilterImageUtil.getAbaose());
					 editPhoto.setImageDrawable(new BitmapDrawable(editBitmap));
				}
			});
			

			// Same steps for getefeng, the seventh layout, using getGetefeng.
			getefeng.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					 artworkLayout.setBackgroundResource(R.drawable.border_rounded_botton_image_editor01);
					 lomoLayout.setBackgroundResource(R.drawable.border_rounded_botton_image_editor01);
					 fenhongjiarenLayout.setBackgroundResource(R.drawable.border_rounded_botton_image_editor01);
					  danyaLayout.setBackgroundResource(R.drawable.border_rounded_botton_image_editor01);
					 hdrLayout.setBackgroundResource(R.drawable.border_rounded_botton_image_editor01);
					 abaoseLayout.setBackgroundResource(R.drawable.border_rounded_botton_image_editor01);
					 getefengLayout.setBackgroundResource(R.drawable.border_rounded_botton_image_editor02);
					 fuguLayout.setBackgroundResource(R.drawable.border_rounded_botton_image_editor01);
					 rouguangLayout.setBackgroundResource(R.drawable.border_rounded_botton_image_editor01);
					 heibaiseLayout.setBackgroundResource(R.drawable.border_rounded_botton_image_editor01);

					 editBitmap=FilterImageUtil.getFilterBitmap(bitmap, FilterImageUtil.getGetefeng());
					 editPhoto.setImageDrawable(new BitmapDrawable(editBitmap));
				}
			});
			// Same steps for fugu, the eighth layout, using getFugu.
			fugu.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					 artworkLayout.setBackgroundResource(R.drawable.border_rounded_botton_image_editor01);
					 lomoLayout.setBackgroundResource(R.drawable.border_rounded_botton_image_editor01);
					 fenhongjiarenLayout.setBackgroundResource(R.drawable.border_rounded_botton_image_editor01);
					  danyaLayout.setBackgroundResource(R.drawable.border_rounded_botton_image_editor01);
					 hdrLayout.setBackgroundResource(R.drawable.border_rounded_botton_image_editor01);
					 abaoseLayout.setBackgroundResource(R.drawable.border_rounded_botton_image_editor01);
					 getefengLayout.setBackgroundResource(R.drawable.border_rounded_botton_image_editor01);
					 fuguLayout.setBackgroundResource(R.drawable.border_rounded_botton_image_editor02);
					 rouguangLayout.setBackgroundResource(R.drawable.border_rounded_botton_image_editor01);
					 heibaiseLayout.setBackgroundResource(R.drawable.border_rounded_botton_image_editor01);
					 editBitmap=FilterImageUtil.getFilterBitmap(bitmap, FilterImageUtil.getFugu());
					 editPhoto.setImageDrawable(new BitmapDrawable(editBitmap));
				}
			});
			// Same steps for rouguang, the ninth layout, using getRouguang.
			rouguang.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					 artworkLayout.setBackgroundResource(R.drawable.border_rounded_botton_image_editor01);
					 lomoLayout.setBackgroundResource(R.drawable.border_rounded_botton_image_editor01);
					 fenhongjiarenLayout.setBackgroundResource(R.drawable.border_rounded_botton_image_editor01);
					  danyaLayout.setBackgroundResource(R.drawable.border_rounded_botton_image_editor01);
					 hdrLayout.setBackgroundResource(R.drawable.border_rounded_botton_image_editor01);
					 abaoseLayout.setBackgroundResource(R.drawable.border_rounded_botton_image_editor01);
					 getefengLayout.setBackgroundResource(R.drawable.border_rounded_botton_image_editor01);
					 fuguLayout.setBackgroundResource(R.drawable.border_rounded_botton_image_editor01);
					 rouguangLayout.setBackgroundResource(R.drawable.border_rounded_botton_image_editor02);
					 heibaiseLayout.setBackgroundResource(R.drawable.border_rounded_botton_image_editor01);
					 editBitmap=FilterImageUtil.getFilterBitmap(bitmap, FilterImageUtil.getRouguang());
					 editPhoto.setImageDrawable(new BitmapDrawable(editBitmap));
				}
			});
			// Same steps for heibaise, the tenth and last layout, using getHeibaise.
			heibaise.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					 artworkLayout.setBackgroundResource(R.drawable.border_rounded_botton_image_editor01);
					 lomoLayout.setBackgroundResource(R.drawable.border_rounded_botton_image_editor01);
					 fenhongjiarenLayout.setBackgroundResource(R.drawable.border_rounded_botton_image_editor01);
					  danyaLayout.setBackgroundResource(R.drawable.border_rounded_botton_image_editor01);
					 hdrLayout.setBackgroundResource(R.drawable.border_rounded_botton_image_editor01);
					 abaoseLayout.setBackgroundResource(R.drawable.border_rounded_botton_image_editor01);
					 getefengLayout.setBackgroundResource(R.drawable.border_rounded_botton_image_editor01);
					 fuguLayout.setBackgroundResource(R.drawable.border_rounded_botton_image_editor01);
					 rouguangLayout.setBackgroundResource(R.drawable.border_rounded_botton_image_editor01);
					 heibaiseLayout.setBackgroundResource(R.drawable.border_rounded_botton_image_editor02);

					 // After this assignment, "used" saves the heibaise result until another
					 // thumbnail is tapped.
					 editBitmap=FilterImageUtil.getFilterBitmap(bitmap, FilterImageUtil.getHeibaise());
					 editPhoto.setImageDrawable(new BitmapDrawable(editBitmap));
				}
			});
	}
}
