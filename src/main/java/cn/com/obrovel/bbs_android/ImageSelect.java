/*
 * Shows a grid that lets the user pick up to eight images for a post, with a camera entry at the
 * first cell. onCreate copies the shared static Post.paths selection into tempPaths, gathers image
 * paths from ImageManager plus numbered camera photos, reverses them and hands them to MyAdapter.
 * Taps on image cells add or remove paths in Post.paths and refresh the badges. The used button
 * and the camera cell re-encode changed selections into numbered files on a background thread
 * before leaving, while goto_pic puts the copied selection back and finishes.
 */
package cn.com.obrovel.bbs_android;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import cn.com.obrovel.bbs_android.util.Constant;
import cn.com.obrovel.bbs_android.util.ImageLoader;
import cn.com.obrovel.bbs_android.util.ImageManager;
import cn.obrovel.android.constant.utils.BitmapUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ImageSelect extends BaseActivity {

	public static final int IMAGESELECT_USED = 1;
	private List<String> paths;
	private MyAdapter adapter;
	
	/**
	 * Badge drawables indexed by a path's position in Post.paths; the eight entries match the
	 * eight-image limit enforced on tap.
	 */
	private static int[] ids=new int[]{    R.drawable.image_selected_1,
	                                       R.drawable.image_selected_2,
	                                       R.drawable.image_selected_3,
	                                       R.drawable.image_selected_4,
	                                       R.drawable.image_selected_5,
	                                       R.drawable.image_selected_6,
	                                       R.drawable.image_selected_7,
	                                       R.drawable.image_selected_8,	       
	};
	/**
	 * Copy of the selection taken when the screen opens, used both to undo changes and to skip
	 * slots that did not change when writing files.
	 */
	private List<String> tempPaths =new ArrayList<String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_select);
		// The instance is discarded; only its construction runs before the static getAllImagePaths
		// call.
		new ImageManager(this);
		for (String path : Post.paths) {
			tempPaths.add(path);
		}
		paths = ImageManager.getAllImagePaths();

		// Adds camera photos named post_photographFile plus an index plus ".jpg", for indices 0 to
		// photoCount-1, skipping any already listed; photoCount 2 gives files ending in 0.jpg and
		// 1.jpg.
		for (int i = 0; i < Post.photoCount; i++) {

			Log.e("@@@@@@@@@@@@@", Constant.post_photographFile + i+ ".jpg");
			if (!paths.contains(Constant.post_photographFile  + i+ ".jpg")) {
				paths.add(Constant.post_photographFile + i +".jpg");
			}
		}
		// With no images at all, a toast is shown and the activity is closed.
		if (paths == null || paths.size() == 0) {
			Toast.makeText(this, "没有读到SD卡", Toast.LENGTH_LONG).show();
			finish();
		}
		// Reversing puts the last-listed paths, including the camera photos appended above, first
		// in the grid.
		Collections.reverse(paths);
		GridView gv = (GridView) findViewById(R.id.image_select_gridview);
		ImageView gotoPic_imageView = (ImageView) findViewById(R.id.goto_pic);
		ImageView used_imageView = (ImageView) findViewById(R.id.used);
		gotoPic_imageView.setOnClickListener(new MyOnClickListener(-1));
		used_imageView.setOnClickListener(new MyOnClickListener(-1));
		adapter = new MyAdapter(paths.size(), this);
		gv.setAdapter(adapter);
		gv.setOnScrollListener(mScrollListener);
	}

	/**
	 * Flinging marks the adapter busy, while idle or touch scrolling clears it; every state change
	 * refreshes the grid so visible cells rebind with the current flag.
	 */
	AbsListView.OnScrollListener mScrollListener = new AbsListView.OnScrollListener() {

		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE: {
				adapter.setFlagBusy(false);
				break;
			}
			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL: {
				adapter.setFlagBusy(false);
				break;
			}
			case AbsListView.OnScrollListener.SCROLL_STATE_FLING:{
				adapter.setFlagBusy(true);
				break;
			}
		
			default:
				break;
			}
			adapter.notifyDataSetChanged();
		}

		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

		}
	};
	

	@Override
	protected void onDestroy() {
		// Releases the images held by the loader that the adapter created.
		ImageLoader imgCache = adapter.getImageLoader();
		if (imgCache != null) {
			imgCache.clearCache();
		}
		super.onDestroy();
	}

	class MyAdapter extends BaseAdapter {

		private int mCount;
		private boolean mBusy = false;
		private ImageLoader mImageLoader;
		private Context mContext;

		public MyAdapter(int count, Context context) {
			mCount = count; 
			mContext = context;
			mImageLoader = new ImageLoader(context);
		}

		public void setFlagBusy(boolean busy) {
			mBusy = busy;
		}

		public ImageLoader getImageLoader() {
			return mImageLoader;
		}

		// position 0 is the camera entry, the images follow it
		public int getCount() {
			return paths.size() + 1;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder vh = null;
			if (convertView == null) {
				vh = new ViewHolder();
				convertView = View.inflate(ImageSelect.this, R.layout.image_select_item, null);
				vh.iv = (ImageView) convertView.findViewById(R.id.list_item_image);
				vh.iv_selected=(ImageView) convertView.findViewById(R.id.list_item_image_selected);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			if (position == 0) {
				vh.iv.setImageResource(R.drawable.go_to_carema);
				vh.iv_selected.setVisibility(View.GONE);
			} else {
			     // Cell positions are one ahead of paths because cell 0 is the camera entry, so
			     // position 3 shows paths.get(2).
			     String url = paths.get(position-1);
			     if(Post.paths.contains(url)){
			    	// The badge shows selection order: the third selected path gets
			    	// image_selected_3.
			    	vh.iv_selected.setImageResource(ids[Post.paths.indexOf(url)]);
				    vh.iv_selected.setVisibility(View.VISIBLE);
			    }else{
			    	vh.iv_selected.setVisibility(View.GONE);
			    }
				// The placeholder is set first so a recycled cell does not keep showing its
				// previous image while the new one loads.
				vh.iv.setImageResource(R.drawable.post_default_pic_2);
				if (!mBusy) {
					// The third argument passes the adapter's busy flag to the loader.
					mImageLoader.DisplayImage(url, vh.iv, false);
				} else {
					mImageLoader.DisplayImage(url, vh.iv, true);
				}
			}
			// A new listener is attached on every bind because a recycled view can now stand for a
			// different position.
			convertView.setOnClickListener(new MyOnClickListener(position));
			return convertView;
		}
	}

	/**
	 * Handles the two buttons, which are built with position -1, and grid cells, telling them
	 * apart by view id.
	 */
	public class MyOnClickListener implements View.OnClickListener {

		private int position;

		public MyOnClickListener(int position) {
			this.position = position;
		}

		public void onClick(View v) {
			if (v.getId() == R.id.goto_pic) {
				// Leaving through goto_pic discards any toggles by restoring the copied selection.
				Post.paths=tempPaths;
				finish();
			} else if (v.getId() == R.id.used) {
				if (Post.paths.size()>0){
				   // 添加进度条
					 loadShow();
					new Thread() {
						public void run() {
							for (int i = 0; i < Post.paths.size(); i++) {
								// A slot is rewritten only when its path differs from the copy at
								// the same index; with a copy of [a,b] and a selection of [a,c],
								// only file 1 is written.
								if(i  < tempPaths.size() && Post.paths.get(i).equals(tempPaths.get(i))){
									continue;
								}
								String filepath = Constant.APP_DOWNLOAD_DIR
										+ "/" + i;
				                File file = new File(filepath);
				                try (OutputStream os = new FileOutputStream(file)) {
				                	   Bitmap map=null;
				                	   // Each image is scaled to a width limit of 300 and stored
				                	   // as JPEG at quality 100; a failure on one file is printed
				                	   // and the loop moves on.
				                	   map=BitmapUtil.getLocalBitmapLimitWidth(new File(Post.paths.get(i)), 300);
				                	   map.compress(Bitmap.CompressFormat.JPEG,100, os);
				                	   map.recycle();
				                	   System.gc();
				                } catch (Exception e) {
					                   e.printStackTrace();
				                 }
							}
							// Hiding the progress view and finishing happen on the UI thread,
							// returning IMAGESELECT_USED to the caller.
							runOnUiThread(new Runnable() {
								public void run() {
									loadHide();
									Intent intent = new Intent();
									setResult(IMAGESELECT_USED, intent);
									   finish();
								}
							});
						};
					}.start();
				}else{
				Toast.makeText(ImageSelect.this, "您还没有选择图片偶~~！", Toast.LENGTH_SHORT).show();
				}
			} else {
				if (position != 0) {
					if (Post.paths.contains(paths.get(position-1))) {
						if (Post.paths.size() > 0) {
							
							Post.paths.remove(paths.get(position-1));
							adapter.notifyDataSetChanged();
						}
					} else {
						// Adding stops at eight selections, the number of badge drawables in ids.
						if (Post.paths.size() < 8) {
							
							Post.paths.add(paths.get(position-1));
							adapter.notifyDataSetChanged();
						} else {
							Toast.makeText(ImageSelect.this, "最多只能选八张奥，亲！",
									Toast.LENGTH_SHORT).show();
						}
					}
				} else{
					// The camera cell writes changed selections in the same way, then opens Post
					// with isgotoCamera set to "0" instead of returning a result.
					if (position == 0) {
						loadShow();
						new Thread() {
							public void run() {
								for (int i = 0; i < Post.paths.size(); i++) {
									
									if(i  < tempPaths.size() && Post.paths.get(i).equals(tempPaths.get(i))){
										continue;
									}
										String filepath = Constant.APP_DOWNLOAD_DIR
												+ "/" + i;
										File file = new File(filepath);
										try (OutputStream os = new FileOutputStream(file)) {
											Bitmap map=null;
											map=BitmapUtil.getLocalBitmapLimitWidth(new File(Post.paths.get(i)),300);
											map.compress(Bitmap.CompressFormat.JPEG,100, os);
											map.recycle();
											System.gc();
										} catch (Exception e) {

											e.printStackTrace();
										}
		
								}
								runOnUiThread(new Runnable() {
									public void run() {
										loadHide();
										Intent intent = new Intent(ImageSelect.this,Post.class);
										intent.putExtra("isgotoCamera", "0");
										startActivity(intent);
										finish();
									}
								});
							};
						}.start();
					}
				}
			}
		}

	}

	/**
	 * Caches a cell's image and badge views in its tag so recycled cells skip the findViewById
	 * lookups.
	 */
	static class ViewHolder {
		public ImageView iv;
		public ImageView iv_selected;
		
	}

}
