/*
 * Shows a draggable photo grid in one of two modes picked by the "type" extra. In the user's own
 * album, the space data is loaded from the server and setData builds the grid with a trailing
 * "add" cell. Tapping that cell leads through a menu to the gallery or camera; the picked image is
 * downscaled, written as a PNG file and uploaded, and parseResult then posts the whole ordered URL
 * list plus the new URL before reloading. imgList is the shared copy of the server's URL order:
 * deleting, reordering (resetImg) and adding all edit it and resubmit it through parseResult. In
 * another user's album, the description and URLs come from the "map" bundle and a tap opens
 * ImagePagerActivity.
 */
package com.example.uhou.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.uhou.R;
import com.example.uhou.adapter.DragAdapter;
import com.example.uhou.global.GlobalConstants;
import com.example.uhou.modle.UserSpace;
import com.example.uhou.utils.PrefUtils;
import com.example.uhou.widget.DragGrid;
import com.example.uhou.widget.HeaderSettingPup;
import com.example.uhou.widget.MenuShowDialog;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 相册
 * 
 */
public class AlbumActivity extends BaseActivity{
	
	/**
	 * Values of the "type" extra; a missing extra means the user's own album.
	 */
	public static final int ALBUM_TYPE_ME = 0;
	public static final int ALBUM_TYPE_OTHER = 1;
	
	private TextView tv_album_des;
	
	/**
	 * Result codes returned by the HeaderSettingPup menu. 0 is the same value as
	 * Activity.RESULT_CANCELED, so backing out of the menu also counts as a cancel.
	 */
	public static final int RESULT_MENU_CANCEL = 0;
	public static final int RESULT_ALBUM_CLICK = 1;
	public static final int RESULT_PHOTO_CLICK = 2;
	
	private UserSpace userSpace;//用户的空间个人信息
	
	/**
	 * Request codes routed in onActivityResult; FLUSH is also compared against result codes there.
	 */
	public static final int PHOTO_REQUEST_CAMERA = 1;// 拍照
	public static final int PHOTO_REQUEST_GALLERY = 2;// 相册
	public static final int PHOTO_REQUEST_CUT = 3;// 结果
	public static final int FLUSH = 5;
	public static final int PHOTO_REQUEST_MENU = 4;// 多选项弹出框
	
	/**
	 * The camera writes to this file in the external storage root, and the camera branch reads it
	 * back from there.
	 */
	private static final String PHOTO_FILE_NAME = "header_temp_photo.jpg";
	private File tempFile;
	private int showType;
	
	private Bitmap bitmapData;
	
	private RelativeLayout rl_content;
	
	/**
	 * Server image URLs in grid order, without the "add" marker, submitted as image_1, image_2,
	 * and so on.
	 */
	private ArrayList<String> imgList = new ArrayList<String>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_album);
		showType = getIntent().getIntExtra("type", ALBUM_TYPE_ME);
		initView();
	}
	
	protected void initView() {
		dg_img = (DragGrid) findViewById(R.id.dg_img);
		rl_content = (RelativeLayout) findViewById(R.id.rl_content);
		((TextView) findViewById(R.id.tv_text_title)).setText("相册");
		findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		tv_album_des = (TextView) findViewById(R.id.tv_album_des);
		
		adapter = new DragAdapter(this);
		dg_img.setAdapter(adapter);
		if(showType == ALBUM_TYPE_ME){
			rl_content.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(AlbumActivity.this,EditAlbumDescriptionActivity.class);
					// userSpace is only set by the success callback in loadSpaceData; until then
					// the editor opens empty.
					intent.putExtra("content", userSpace == null ? "" : userSpace.getContent());
					startActivityForResult(intent, FLUSH);
				}
			});
			dg_img.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				
				@Override
				public void onItemClick(AdapterView<?> arg0, View view, final int position,
						long arg3) {
					
					// The cell tagged "add" is the trailing upload cell; any other cell is a real
					// photo.
					if (view.getTag(R.id.tag_first).equals("add")) {
						Intent intent = new Intent(AlbumActivity.this, HeaderSettingPup.class);
						startActivityForResult(intent, PHOTO_REQUEST_MENU);
					}else {
						MenuShowDialog selectButtonDialog = new MenuShowDialog(
								AlbumActivity.this);
						WindowManager.LayoutParams params = selectButtonDialog
								.getWindow().getAttributes();
						selectButtonDialog.getWindow().setGravity(Gravity.CENTER);
						selectButtonDialog.getWindow().setAttributes(params);
						// Only the second (delete) option is offered. Because the "add" cell is
						// always last, position indexes imgList directly; state 1 makes the
						// resubmission reload the grid on success.
						selectButtonDialog.hideFirstButton();
						selectButtonDialog
								.setOnSelectSearchMenuListener(new MenuShowDialog.OnSelectSearchMenuListener() {

									@Override
									public void selectSecond() {
										imgList.remove(position);
										parseResult(null, 1);
									}

									@Override
									public void selectFirst() {
									}

								});
						selectButtonDialog.show();
					}

				}
			});
			loadSpaceData();
		}else{
			findViewById(R.id.iv_next).setVisibility(View.GONE);
			setData();
			dg_img.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View view,
						final int positon, long arg3) {
					// Image positions map one-to-one to imgList here because no "add" cell is
					// appended in this mode.
					imageBrower(positon, imgList);
				}
			});
		}
	
		
	}
	
	protected void imageBrower(int position, ArrayList<String> urls2) {
		Intent intent = new Intent(AlbumActivity.this, ImagePagerActivity.class);
		intent.putExtra("image_urls", urls2);
		intent.putExtra("image_index", position);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
	}
	protected void setData(){
		if(showType == ALBUM_TYPE_ME){
			// Requires userSpace to be loaded, which is why the own-album path calls this only
			// from loadSpaceData's success callback.
			tv_album_des.setText(userSpace.getContent() == null ? "" : userSpace.getContent());
			List<String> list = new ArrayList<String>();
			// imgList is replaced only when the server returns images; otherwise its previous
			// contents stay.
			if(userSpace.getImage() != null && userSpace.getImage().length > 0){
				for(String url : userSpace.getImage()){
					list.add(url);
				}
				imgList.clear();
				imgList.addAll(list);
			}
			
			// Below 9 photos the "add" cell is appended and its index is locked so dragging can't
			// move it; for example, 4 photos gives a list of 5 with index 4 locked. With 9 photos,
			// index 10 lies beyond the grid, so no cell is locked and none is added.
			if(list.size() < 9){
				list.add("add");
				dg_img.setunMoveIndex(list.size() -1);
			}else{
				dg_img.setunMoveIndex(10);
			}
			
			adapter.clear();
			adapter.addList(list);
			adapter.notifyDataSetChanged();
		}else {
			// The caller must supply a "map" bundle holding "des" and "imgs".
			Bundle bundle = getIntent().getBundleExtra("map");
			String des = bundle.getString("des");
			String[] imgs = bundle.getStringArray("imgs");
			// -1 locks every cell, so another user's album can't be reordered; no "add" cell is appended.
			dg_img.setunMoveIndex(-1);
			
			tv_album_des.setText(des == null ? "暂未描述" : des);
			
			List<String> list = new ArrayList<String>();
			if(imgs != null && imgs.length > 0){
				for(String url : imgs){
					list.add(url);
				}
				imgList.clear();
				imgList.addAll(list);
			}
			adapter.clear();
			adapter.addList(list);
			adapter.notifyDataSetChanged();
		}
	}
	
	protected void loadSpaceData(){
		HttpUtils httpUtils = new HttpUtils();
		// The stored token is formatted into the URL, and HTTP caching is turned off for this
		// request so that edits show up on reload.
		String user_space = String.format(GlobalConstants.GET_USER_SPACE, PrefUtils.getString(AlbumActivity.this, "token",""));
		httpUtils.configCurrentHttpCacheExpiry(0);
		httpUtils.send(HttpRequest.HttpMethod.GET, user_space, new RequestCallBack<String>() {
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				try {
					
					// The "userSpace" field is a nested object, read back as JSON text for Gson.
					// If it is missing, JSONException leaves the grid unchanged.
					String space = new JSONObject(result).getString("userSpace");
					Gson gson = new Gson();
					userSpace = gson.fromJson(space, UserSpace.class);
					
					setData();
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(com.lidroid.xutils.exception.HttpException arg0,
					String arg1) {
				
			}
		});
	}
	
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case PHOTO_REQUEST_MENU:
			switch (resultCode) {
			case RESULT_MENU_CANCEL:
				break;
			case RESULT_ALBUM_CLICK:// 点击相册
				Intent intentAlbum = new Intent(Intent.ACTION_PICK);
				intentAlbum.setType("image/*");
				startActivityForResult(intentAlbum,
						PHOTO_REQUEST_GALLERY);
				break;
			case RESULT_PHOTO_CLICK:// 点击拍照
				Intent intentPhoto = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				// Camera output is redirected to the temp file only when external storage is
				// mounted.
				if (hasSdcard()) {
					intentPhoto.putExtra(MediaStore.EXTRA_OUTPUT,
							Uri.fromFile(new File(Environment
									.getExternalStorageDirectory(),
									PHOTO_FILE_NAME)));
				}
				startActivityForResult(intentPhoto,
						PHOTO_REQUEST_CAMERA);
				break;
			}
			break;
		// 请求 相册
		case PHOTO_REQUEST_GALLERY:
			if (data != null) {
				Uri uri = data.getData();
				Bitmap bitmap = decodeUriAsBitmap(uri);
				// 无法读取的图片不上传
				if (bitmap == null) {
					break;
				}
				// 压缩图片大小

				float pixels = 1000;

				float scale = 1;

				if (bitmap.getWidth() > pixels) {

					scale = pixels / bitmap.getWidth();

				} else if (bitmap.getHeight() > pixels) {

					scale = pixels / bitmap.getHeight();

				}

				Matrix matrix = new Matrix();

				matrix.postScale(scale, scale);

				bitmap = Bitmap.createBitmap(bitmap, 0, 0,
						bitmap.getWidth(), bitmap.getHeight(),
						matrix, true);

				ByteArrayOutputStream baos = new ByteArrayOutputStream();

				// The bitmap is recompressed as JPEG at quality 75 and decoded again, so the
				// uploaded bitmap carries that compression.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 75, baos);

				BitmapFactory.Options opts = new BitmapFactory.Options();

				opts.inJustDecodeBounds = true;

				BitmapFactory.decodeByteArray(baos.toByteArray(), 0,
						baos.toByteArray().length,
						opts);

				int outWidth = opts.outWidth;

				int outHeight = opts.outHeight;

				opts.inJustDecodeBounds = false;

				bitmap = BitmapFactory.decodeByteArray(
						baos.toByteArray(), 0, baos
								.toByteArray().length,
						opts);
				bitmapData = bitmap;
				// The dialog stays up until the upload callbacks hide it. The bitmap passes to the
				// delayed runnable through bitmapData, and the upload starts one second later on
				// the main thread.
				showLoadingDialog(R.string.upload_header_hit, false);
				try {
					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {

							savaUserIconToServer(bitmapData);
						}
					}, 1000);
				} catch (Exception e) {
					hideLoadingDialog();
					e.printStackTrace();
				}
				
			}

			break;

		// 请求相机
		case PHOTO_REQUEST_CAMERA:
			// 取消拍照时不上传之前留下的照片
			if (resultCode != RESULT_OK) {
				break;
			}
			if (hasSdcard()) {
				tempFile = new File(
						Environment.getExternalStorageDirectory(),
						PHOTO_FILE_NAME);
				Uri tempUri = Uri.fromFile(tempFile);

				// The first pass reads only the image's dimensions, without allocating pixels.
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;

				BitmapFactory.decodeFile(
						tempUri.getPath(), options);
				int height = options.outHeight;
				int width = options.outWidth;
				int reqHeight = 960;
				int reqWidth = 640;
				// 计算inSampleSize

				if (height > reqHeight || width > reqWidth) {
					int heightRatio = Math.round((float) height
							/ (float) reqHeight);
					int widthRatio = Math.round((float) width
							/ (float) reqWidth);
					heightRatio = widthRatio;
					// 使用计算得到的InSampleSize再次解析图片
					options.inSampleSize = calculateInSampleSize(
							options, 480, 800);
				}
					options.inJustDecodeBounds = false;

					Bitmap bitmap = BitmapFactory.decodeFile(
							tempUri.getPath(), options);

					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					bitmap.compress(Bitmap.CompressFormat.JPEG, 60, baos);
					bitmapData = bitmap;
					showLoadingDialog(R.string.upload_header_hit, false);
					try {
						new Handler().postDelayed(new Runnable() {

							@Override
							public void run() {

								savaUserIconToServer(bitmapData);
							}
						}, 1000);
					} catch (Exception e) {
						hideLoadingDialog();
						e.printStackTrace();
					}
			}else{
				toast("未发现SD卡");
			}
			break;
		}
		// The description editor is started with request code FLUSH, and any result code equal to
		// FLUSH reloads the space data.
		if(resultCode == FLUSH){
			loadSpaceData();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Returns null for a null URI or a file that cannot be opened; BitmapFactory also returns null
	 * for undecodable data.
	 */
	public Bitmap decodeUriAsBitmap(Uri tempUri) {
		Bitmap bitmap = null;
		try {
			if (tempUri != null)
				bitmap = BitmapFactory.decodeStream(getContentResolver()
						.openInputStream(tempUri));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			bitmap = null;
		}
		return bitmap;
	}
	
	/**
	 * For example, a 1920-wide, 1080-high image with a 480×800 target gives a width ratio of 4 and
	 * a height ratio of 1, so the result is 1; anything within the target also returns 1.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		// 原始图片的宽高
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {
			// 计算出实际宽高和目标宽高的比率
			final int heightRatio = Math.round((float) height
					/ (float) reqHeight);
			final int widthRatio = Math.round((float) width / (float) reqWidth);
			// 选择宽和高中最小的比率作为inSampleSize的值，这样可以保证最终图片的宽和高
			// 一定都会大于等于目标的宽和高。
			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
		}
		return inSampleSize;
	}
	
	/**
	 * 检查是否存在SDCard
	 * 
	 * @return
	 */
	private boolean hasSdcard() {
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}
	
	// 提交服务器
	@SuppressWarnings("resource")
	private void savaUserIconToServer(Bitmap bitmap) {
		// The bitmap is saved as a PNG at files/images/icon.png, overwriting any earlier file, and
		// then sent as the multipart "file" field with a 6-second timeout.
		String userIconUrl = GlobalConstants.UPLOAD_URL;
		HttpUtils httpUtils = new HttpUtils(6 * 1000);
		RequestParams params = new RequestParams();
		// 在本地保存一张图片
		String savePath = getFilesDir().toString() + "/images/";
		String filePath = savePath + "icon.png";
		File path = new File(savePath);
		File file = new File(filePath);
		ByteArrayOutputStream baos = null;
		FileOutputStream fos = null;
		try {
			if (!path.exists()) {
				path.mkdir();
			}
			if (!file.exists()) {
				file.createNewFile();
			}
			baos = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
			fos = new FileOutputStream(file);
			fos.write(baos.toByteArray());
			fos.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (baos != null) {
					baos.close();
				}
				if(fos != null){
					fos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		File fileIcon = new File(filePath);
		params.addBodyParameter("file", fileIcon);

		httpUtils.configCurrentHttpCacheExpiry(0);
		httpUtils.send(HttpRequest.HttpMethod.POST, userIconUrl, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						// State 0 plus a non-null reply makes parseResult append the uploaded URL
						// and reload on success.
						parseResult(result, 0);

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						hideLoadingDialog();
						
					}
				});
	}

	/**
	 * 裁剪头像
	 * 
	 * @param uri
	 */
	private void crop(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 250);
		intent.putExtra("outputY", 250);
		intent.putExtra("outputFormat", "JPEG");// 图片格式
		intent.putExtra("noFaceDetection", true);// 取消人脸识别
		intent.putExtra("return-data", true);
		startActivityForResult(intent, PHOTO_REQUEST_CUT);
	}
	
	/**
	 * 提交相册图片列表，result 不为空时追加服务器返回的最后一张图片地址
	 * 
	 * @param result
	 * @param state
	 */
	private void parseResult(String result, int state) {
		// Posts image_1 to image_n from imgList. When an upload reply is given, the last string in
		// its "urlList" becomes image_(n+1); with 3 stored photos, the new one is sent as image_4.
		try {
			HttpUtils httpUtils = new HttpUtils(6 * 1000);
			String photoUrl = GlobalConstants.USERS_SPACE_IMAGES;
			RequestParams params = new RequestParams();
			for(int i= 0;i< imgList.size();i++){
				params.addBodyParameter("image_"+(i+1), imgList.get(i));
			}
			if(result != null){
				String userIconUrl = "";
				JSONObject jsonObject = new JSONObject(result);
				JSONArray jsonArray = jsonObject.getJSONArray("urlList");
				for(int i=0;i<jsonArray.length();i++){
					userIconUrl = jsonArray.getString(i);
				}
				params.addBodyParameter("image_"+(imgList.size()+1), userIconUrl.toString());
			}
			
			httpUtils.configCurrentHttpCacheExpiry(0);
			httpUtils.send(HttpRequest.HttpMethod.POST, photoUrl, params,
					new RequestCallBack<String>() {

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							hideLoadingDialog();
							// A reorder from resetImg (null, 0) does not reload, because the grid
							// already shows the new order.
							if(result != null || state == 1){
								loadSpaceData();
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							hideLoadingDialog();
						}
					});

		} catch (JSONException e) {
			e.printStackTrace();
			hideLoadingDialog();
		}

	}
	
	private DragAdapter adapter;
	private DragGrid dg_img;

	
	/**
	 * Rebuilds imgList from the adapter's current, possibly dragged, order. The last entry is
	 * dropped as the "add" cell unless the grid holds 9 real photos, so 5 photos plus "add" yields
	 * 5 URLs.
	 */
	public void resetImg() {
		imgList.clear();
		if(adapter.getImgList().size() == 9 && !adapter.getImgList().get(8).equals("add")){
			imgList.addAll(adapter.getImgList().subList(0, adapter.getImgList().size()));
		}else{
			imgList.addAll(adapter.getImgList().subList(0, adapter.getImgList().size()-1));
		}
		 parseResult(null, 0);
	}
}
