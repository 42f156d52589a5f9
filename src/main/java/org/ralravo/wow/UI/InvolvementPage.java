/*
 * Builds a form for publishing a photo, video or text post: the user first picks a play type in a
 * dialog, then attaches up to five captured or library files, types a description and chooses a
 * category and optional promotion. A play-type choice calls initCtrl, which wires the views, may
 * launch the camera at once, and starts two network requests that fill the category and promotion
 * grids. Activity results arrive through onActivityResultEvent and are kept as thumbnails in llAdd
 * alongside the uploadFiles list. Saving either posts text directly through textResponseHandler or
 * queues a TransferListEntry with the upload manager, after which the form is reset.
 */
package org.ralravo.wow.UI;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.apache.http.HttpStatus;
import org.ralravo.wow.Entity.PromotionInfo;
import org.ralravo.wow.Entity.SndType;
import org.ralravo.wow.Entity.UserInfo;
import org.ralravo.wow.Interface.ActivityResultEvent;
import org.ralravo.wow.Lib.ConfigInfo;
import org.ralravo.wow.Lib.DialogTools;
import org.ralravo.wow.Lib.GlobalData;
import org.ralravo.wow.Lib.LogFile;
import org.ralravo.wow.Lib.MyTools;
import org.ralravo.wow.R;
import org.ralravo.wow.Upload.TransferListEntry;
import org.ralravo.wow.Util.AsyncHttpHelper;
import org.ralravo.wow.Util.FileHelper;
import org.ralravo.wow.Util.FunCom;
import org.ralravo.wow.Util.InvolvePageUtil;
import org.ralravo.wow.Util.Xml.BaseBean;
import org.ralravo.wow.Util.Xml.PromotionBean;
import org.ralravo.wow.Util.Xml.SndTypeBean;

public class InvolvementPage extends LinearLayout {
	private static final String TAG = "WOW.UI.InvolvementPage";
	public static final int PLAY_TYPE_PHOTO=0;
	public static final int PLAY_TYPE_VIDEO=1;
	public static final int PLAY_TYPE_TEXT=2;
	/**
	 * Stays -1 until the play-type dialog reports a choice; initCtrl and upload branch on it
	 * against the three PLAY_TYPE constants.
	 */
	private int mPlayType=-1;
	Button btnCancel=null;
	Button btnSave=null;
	TextView tvTitle=null;
	TextView tvTipBox=null;
	/**
	 * True while the category and promotion grids are visible; the ll_SelectTag click flips it.
	 */
	boolean Flag_SelectTag=true;
	LinearLayout ll_SelectTag=null;
	EditText edtTitle=null;
	EditText edtDesc=null;
	ImageButton btnAdd=null;
	LinearLayout llAdd=null;
	LinearLayout ll_itemType=null;
	GridViewRadio gvrItemType=null;
	GridViewRadio gvrPromotion=null;
	LinearLayout ll_Promotion=null;
	Button btnApply=null;
	TextView lv_PromotionSelected=null;
	Button bPromotionChoose=null;
	private File mFile=null;
	/**
	 * Holds the attached files in the same order as the thumbnails at the front of llAdd, so a
	 * thumbnail's child index is also its index here.
	 */
	private ArrayList<File> uploadFiles=new ArrayList<File>();
	private Uri mUri=null;
	/**
	 * 15 * 1024 * 1024 = 15728640 bytes; the toasts divide it back down and show 15.0MB.
	 */
	int FILE_MAX_LENGTH=15*1024*1024;
	/**
	 * Records the chosen source index; it is written in initCtrl and selSource.
	 */
	int selFrom=0;
	UserInfo mUserInfo=null;
	String WP_SPECIAL_ID=null;
	String WP_TYPE_INDEX=null;
	/**
	 * Static handle read by uploadHandler so the page can be reset from outside; set in the
	 * constructor and cleared in clearData.
	 */
	static InvolvementPage mThis=null;
	WanPaiAlertDialog wp_dialog;
    public InvolvementPage(Context context) {
		this(context, null);
	}
	
	/**
	 * Only the title text is set here; the other views are looked up in initCtrl, which runs after
	 * the user picks a play type in the dialog opened by selectPlayType.
	 */
	public InvolvementPage(Context context, AttributeSet attrs) {
		super(context, attrs);
	    mContext = context;  
	    LayoutInflater.from(context).inflate(R.layout.page_involvement, this); 
	    mUserInfo=GlobalData.getUserInfo();
	    tvTitle=(TextView) findViewById(R.id.txt_title);
	    tvTitle.setText("");
	    selectPlayType();
	    mThis=this;
	}
	
	/**
	 * The clicked position becomes the play type, so the dialog's item order must match
	 * PLAY_TYPE_PHOTO, PLAY_TYPE_VIDEO and PLAY_TYPE_TEXT (0, 1, 2).
	 */
	AdapterView.OnItemClickListener clickPlayTypeListener=new AdapterView.OnItemClickListener(){

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int which,
				long id) {
			LogFile.d(TAG,"clickPlayTypeListener当前选中值："+which);
			mPlayType=which;
			initCtrl();
			wp_dialog.dialog.dismiss(); 	
		}};
		
	void selectPlayType(){
		wp_dialog = new WanPaiAlertDialog(mContext);  
		// Cancelling only dismisses the dialog, so mPlayType stays -1 and initCtrl is not run.
		wp_dialog.setDialog(clickPlayTypeListener,new OnClickListener() {
			@Override
			public void onClick(View view) {
				wp_dialog.dialog.dismiss(); 	
			}
		}); 
	}
	Context mContext;
	private void showToast(String msg){
    	Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
    }
	void setPageTitle(){
		if (tvTitle==null)
		    tvTitle=(TextView) findViewById(R.id.txt_title);
	    // The title text comes from InvolvePageUtil for the current play type.
	    String titleStr=InvolvePageUtil.getPlayTypeDesc(mPlayType);
	    LogFile.d(TAG,"titleStr:"+titleStr);
	    tvTitle.setText(titleStr);
	}
	/**
	 * Looks up and wires the form views for the chosen play type; photo and video open the camera
	 * straight away, while text hides the attachment row.
	 */
	void initCtrl(){
		setPageTitle();
	    btnCancel=(Button) findViewById(R.id.btn_title_cancel);
	    btnCancel.setVisibility(View.VISIBLE);
	    btnCancel.setOnClickListener(onClick);
	    btnSave=(Button) findViewById(R.id.btn_title_save);
	    btnSave.setVisibility(View.VISIBLE);
	    btnSave.setOnClickListener(onClick);
	    tvTipBox=(TextView) findViewById(R.id.tvTipBox);
		llAdd=(LinearLayout)findViewById(R.id.ll_add);
	    if (mPlayType==PLAY_TYPE_PHOTO){
	    	tvTipBox.setHint("←添加图片");
			toastMaxLength();    
			//选择来源，设置uri-mFile-openCapture
			selFrom=0;//0拍照
	    	openImageCaptureMenu();
	    }else if (mPlayType==PLAY_TYPE_VIDEO){
	    	tvTipBox.setHint("←添加视频");
			toastMaxLength();            
			//选择来源，设置uri-mFile-openCapture
	    	selFrom=2;
	    	openVideoCaptureMenu();
	    }else if (mPlayType==PLAY_TYPE_TEXT){
	    	//直接文字上传
	    	tvTipBox.setHint("");
	    	llAdd.setVisibility(View.GONE);
	    }
	    ll_SelectTag=(LinearLayout) findViewById(R.id.ll_SelectTag);
	    ll_SelectTag.setOnClickListener(onClick);
	    edtTitle=(EditText) findViewById(R.id.edtTitle);
	    edtDesc=(EditText) findViewById(R.id.edtDesc);
	    btnAdd=(ImageButton) findViewById(R.id.ibAddPic);
	    btnAdd.setOnClickListener(onClick);
	    ll_itemType=(LinearLayout) findViewById(R.id.ll_itemType);
	    ll_Promotion=(LinearLayout) findViewById(R.id.ll_Promotion);
	    // Both bindings start asynchronous requests; the grids appear only when their responses
	    // arrive.
	    bindTagTypeData();
	    bindPromotionData();
	}
	void bindTagTypeData(){
		//动态获取二级类型
		bindTagData_Type();
	}
	void bindPromotionData(){
		bindTagData_Promotion();
	}
	void toastMaxLength(){  	
	  	showToast("请注意，上传文件最大体积为："+(FILE_MAX_LENGTH/1024.0/1024.0)+"MB，超过将无法上传。");
	}
	/**
	 * Video capture passes no EXTRA_OUTPUT, so the file recorded comes back as the result Intent's
	 * URI, which onActivityResultEvent uses in place of the upload.3gp URI set here.
	 */
	protected void openVideoCaptureMenu() {
		LogFile.d(TAG, "openVideoCaptureMenu");
		try {

			LogFile.d(TAG,"录像BasePath："+FileHelper.getBasePath());
			// 设置输出到文件的视频类型和名称
			mFile = new File(FileHelper.getBasePath(),
					"upload.3gp");
			mUri = Uri.fromFile(mFile);

			// 准备录像参数
			Intent videoIntent = new Intent(
					MediaStore.ACTION_VIDEO_CAPTURE);
			// 限制文件大小，0－300M
			videoIntent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, 300 * 1024 * 1024L);
			// 限制时长，0－45s
			videoIntent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 45);

			((Activity)mContext).startActivityForResult(videoIntent,
					InvolvePageUtil.REQUEST_VIDEO_CAPTURE);

		} catch (Exception e) {
			LogFile.v(e.getMessage());
		}

	}

	protected void openImageCaptureMenu() {
		LogFile.d(TAG, "openImageCaptureMenu");
		try {
			// The date string makes each photo file name distinct, so earlier captures are not
			// overwritten.
			String date=InvolvePageUtil.getUniqueDateString();
			// 设置输出到文件的图片名称
			mFile = new File(FileHelper.getBasePath(),
					"upload" + date + ".jpg");
			mUri = Uri.fromFile(mFile);

			// 开始拍照
			Intent imageIntent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			// The camera writes the picture to mFile's URI, which is why mUri must be set before
			// launching: the result Intent may carry no URI.
			imageIntent.putExtra(MediaStore.EXTRA_OUTPUT, mUri);

			((Activity)mContext).startActivityForResult(imageIntent, InvolvePageUtil.REQUEST_IMAGE_CAPTURE);

		} catch (Exception e) {
			LogFile.v(TAG+ e.getMessage());
		}

	}
	/**
	 * Handles the source dialog: index 0 captures and index 1 opens the library for the current
	 * play type; other play types launch nothing.
	 */
	DialogInterface.OnClickListener selSource = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			//type 0拍照;1图片库;2摄像;3视频库。
			toastMaxLength();
			selFrom=which;//默认0拍照
			if (mPlayType==PLAY_TYPE_PHOTO){
				//Photo选定类型
				
				if (which==0){
					openImageCaptureMenu();
				}else if (which==1)
					FunCom.openImageLibrary(mContext,InvolvePageUtil.REQUEST_PHOTO_LIBRARY);
			}else if (mPlayType==PLAY_TYPE_VIDEO){
				//Video选定类型
				if (which==0){
					openVideoCaptureMenu();
				}else if (which==1)
					FunCom.openVideoLibrary(mContext,InvolvePageUtil.REQUEST_VIDEO_LIBRARY);
			}
		}
	};	
	OnClickListener onClick=new OnClickListener(){
		@Override
		public void onClick(View v) {
			// Tapping the add button lists the sources InvolvePageUtil gives for this play type,
			// handled by selSource.
			if (v==btnAdd){
				//来源选择
				String[] sel=InvolvePageUtil.getDialogData_From(mPlayType);
				new AlertDialog.Builder(mContext)
				.setTitle("请选择")
				.setItems(sel, selSource).show();
			}else if (v==btnSave){
				LogFile.d(TAG, " 开始upload..."+mPlayType);
				// Any exception from upload is logged and the form is left as it was.
				try{
				upload();
				}catch(Exception ex){
					LogFile.d(TAG, " 开始upload..."+mPlayType+"异常:"+ex.getMessage());
				}
			}else if (v==btnCancel){
				
			}else if (v==ll_SelectTag){
				//切换显示或隐藏
				ImageView iv=(ImageView) ll_SelectTag.findViewById(R.id.iv_selectTag);
				// Hides or shows both grids together and swaps the arrow icon to match.
				if (Flag_SelectTag){
					ll_itemType.setVisibility(GONE);
					ll_Promotion.setVisibility(GONE);
					iv.setImageResource(R.drawable.ico_zhankai_top);
				}else{
					ll_itemType.setVisibility(VISIBLE);					
					ll_Promotion.setVisibility(VISIBLE);					
					iv.setImageResource(R.drawable.ico_zhankai_down);
				}
				Flag_SelectTag=!Flag_SelectTag;
			}
		}
	};
	TransferListEntry upEntry=null; 
	/**
	 * Incremented per queued upload and appended to the date string, so two entries made close
	 * together still get distinct unique ids.
	 */
	private int nIdx=0;
	/**
	 * Checks run in order: a file is required for photo and video, the description must not be
	 * blank, and a category must be chosen once its grid exists; the promotion is optional and may
	 * stay null.
	 */
	void upload(){
		//校验
		File file=null;
		if(uploadFiles.size()<=0 && (mPlayType==PLAY_TYPE_PHOTO || mPlayType==PLAY_TYPE_VIDEO)){
			showToast("请选择你要上传的文件");
			return;
		}
		if ("".equals(edtDesc.getText().toString().trim()) ){
			showToast("内容不能为空!");
			return;
		}
		//设置描述
		edtTitle.setText(edtDesc.getText().toString().trim());
		//校验分类
		if (gvrItemType!=null)
			WP_TYPE_INDEX=gvrItemType.getSelectedValue();
    	LogFile.d(TAG, "WP_TYPE_INDEX:"+WP_TYPE_INDEX);
		// If the category request has not finished, gvrItemType is null and the check is skipped,
		// leaving WP_TYPE_INDEX at its earlier value.
		if (gvrItemType!=null && WP_TYPE_INDEX==null){
			showToast("请选择标签-分类!");
			return;
		}
		//校验活动
		if (gvrPromotion!=null)
			WP_SPECIAL_ID=gvrPromotion.getSelectedValue();
		//提交
		if (mPlayType==PLAY_TYPE_TEXT){
			//直接打包上传
			//pack Data
			DialogTools.showProcessDialog(mContext);
			// Text posts are sent at once as a PUBLISH_TEXT request; the form is cleared only in
			// textResponseHandler on success, hence the early return.
			RequestParams params = new RequestParams();
			params.put("action", "PUBLISH_TEXT");
			params.put("UserId", mUserInfo.getUserID());
			params.put("SessionKey", mUserInfo.getSessionKey());
			params.put("title", edtTitle.getText().toString().trim());
			params.put("SndLvl_Id", WP_TYPE_INDEX);
			params.put("Special_Id", WP_SPECIAL_ID);
			AsyncHttpHelper.post(ConfigInfo.Link_Publish_Text, 
					params, 
					textResponseHandler);
			showToast("正在保存,请稍候...");
			return;
		}else{
			// The first attached file supplies the entry's local path and file name, while
			// uploadList receives every attached file.
			if (uploadFiles.size()>0 && (mPlayType==PLAY_TYPE_PHOTO || mPlayType==PLAY_TYPE_VIDEO)){
				file=uploadFiles.get(0);
			}
			upEntry=new TransferListEntry(); 
			String id=InvolvePageUtil.getUniqueDateString();
			upEntry.setUnique(id+(nIdx++));
			upEntry.setTitle(edtTitle.getText().toString()+"\n"+edtDesc.getText().toString());
			upEntry.setLocalPath(file.getAbsolutePath());
			upEntry.setFileName(file.getName());
			upEntry.setSndId(WP_TYPE_INDEX);
			upEntry.uploadList.addAll(uploadFiles);
			upEntry.setSpecialId(WP_SPECIAL_ID);
			//私有状态
			upEntry.setPrivateFlag(1);
			// Queued entries are reset right away below; completion is signalled through
			// uploadHandler.
			GlobalData.getUploadManager().transfer(upEntry);
		}
		// 添加到队列
		Toast.makeText(mContext, "已添加至上传队列!", Toast.LENGTH_SHORT).show(); 
		
		// Once queued, the form is reset: the list is emptied along with its thumbnails.
		clearUploadInfo();
		redirectToMain();
	}
	/**
	 * Empties both text fields, the pending file and the attachment list with its thumbnails.
	 */
	void clearUploadInfo(){
		edtDesc.setText("");
		edtTitle.setText("");
		mFile=null;
		uploadFiles.clear();		
		llAdd.removeAllViews();
		// removeAllViews also drops btnAdd and tvTipBox, so both are added back as the last two
		// children, before which new thumbnails are inserted.
		btnAdd.setVisibility(VISIBLE);
		llAdd.addView(btnAdd);
		llAdd.addView(tvTipBox);
	}
    /**
     * Turns a capture or library result into an attachment: it resolves mFile from the URI,
     * rotates captured photos, rejects files over FILE_MAX_LENGTH, then inserts a thumbnail and
     * records the file.
     */
    public ActivityResultEvent onActivityResultEvent=new ActivityResultEvent() {
		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
     
			LogFile.d(TAG, "onActivityResultEvent-- requestCode:" + requestCode + ",resultCode:" + resultCode);
			try {
				// Camera capture with EXTRA_OUTPUT may return no data Intent, or one without a URI.
				// The URI set before launching is then kept in mUri.
				if (resultCode == Activity.RESULT_OK) {				
					if (data!=null && data.getData()!=null)
						mUri = data.getData();
					LogFile.d(TAG, "mUri:" + mUri.getScheme() + ", "
							+ mUri.toString());
		
					if (requestCode == InvolvePageUtil.REQUEST_IMAGE_CAPTURE) {
						// 拍摄照片		
						getFile();
						//检测是否需要旋转
						rotateImage();	
					} else if (requestCode == InvolvePageUtil.REQUEST_VIDEO_CAPTURE) {				
						getFile();
					} else if (requestCode == InvolvePageUtil.REQUEST_PHOTO_LIBRARY || requestCode == InvolvePageUtil.REQUEST_VIDEO_LIBRARY) {
						// 图片库和视频库
						getFile();
					}else if (requestCode == InvolvePageUtil.REQUEST_SDCARD) {
						// SD card picks try a content lookup first and fall back to the URI's own
						// path.
						String path = MyTools.getRealPathFromURI(mUri, mContext);
						if (MyTools.isEmpty(path))
							path = mUri.getPath();
						if (MyTools.isEmpty(path)) {
							showToast("获取文件失败...");
							return;
						}
						mFile = new File(path);
					    if (mFile == null) {
					    	showToast("-获取文件失败...");
					    }
					}
		
					//更新UI
					if(resultCode==Activity.RESULT_OK ){
						if(mFile!=null && mFile.length()>FILE_MAX_LENGTH){
							showToast("您选择的文件体积过大，请重新选择。(最大体积为："+(FILE_MAX_LENGTH/1024.0/1024.0)+"MB)");
						}else{
							//添加到视图进行显示,btnAdd
							ImageButton iButton=new ImageButton(mContext);
							iButton.setLayoutParams(btnAdd.getLayoutParams());
							if (mFile!=null)
								InvolvePageUtil.setImageButtonSelect(iButton, requestCode, mFile.getPath(), btnAdd.getWidth());
							//计算插入位置
							int idx=llAdd.getChildCount()-2;
							iButton.setTag(idx);
							//设置IButton的事件
								iButton.setOnClickListener(onDelClick);
							llAdd.addView(iButton,idx);
							// mFile is cleared once recorded so the next result starts empty; at
							// five files the add button is hidden to stop further picks.
							if (mFile!=null){
								uploadFiles.add(mFile);
								mFile=null;
								if (uploadFiles.size()>=5 ){
									btnAdd.setVisibility(GONE);
								}
							}
						}
					}
				}else{
					LogFile.d(TAG, "onActivityResultEvent--- ,resultCode:" + resultCode);
				}
			} catch (Exception ex) {
				LogFile.d(TAG, "onActivityResultEvent异常：");
				ex.printStackTrace();
			}
		}
	};
	/**
	 * Finds the tapped thumbnail's position in llAdd and removes the file at that same index,
	 * relying on thumbnails being the leading children in uploadFiles order; tapping the second
	 * thumbnail removes uploadFiles[1].
	 */
	OnClickListener onDelClick=new OnClickListener(){
		@Override
		public void onClick(View v) {
			LogFile.d(TAG,"onDelClick.id:"+v.getId());
			int n=0;
			int idx=-1;
			for (;n<llAdd.getChildCount();n++){
				LogFile.d(TAG,n+"--onDelClick.id:"+llAdd.getChildAt(n).getId());
				if (llAdd.getChildAt(n)==v){
					idx=n;					
					break;
				}
				
			}
			LogFile.d(TAG,"onDelClick.index:"+idx);
			if (idx>=0){
				//移除
				LogFile.d(TAG,"onDelClick.uploadFiles:"+uploadFiles.size());
				uploadFiles.remove(idx);
				LogFile.d(TAG,"-onDelClick.uploadFiles:"+uploadFiles.size());
				llAdd.removeViewAt(idx);
				// Removing a file brings the count below five again, so the add button returns.
				btnAdd.setVisibility(VISIBLE);
			}
		}
		
	};

	/**
	 * content URIs are mapped to a file path through MyTools; any other scheme uses the URI path
	 * directly.
	 */
	void getFile(){
		mFile=null;
		if (mUri != null) {
			if (mUri.getScheme().equals("content")) {
				mFile = new File(
				MyTools.getRealPathFromURI(mUri, mContext));
			} else {
				mFile = new File(mUri.getPath());
			}
		} 
		if (mFile==null){
			// 保存文件转化失败
			showToast("获取文件失败...");
			return;
		}
	}
	/**
	 * Reads the EXIF orientation, renames the original aside and writes the rotated bitmap back
	 * under the original name; for upload123.jpg the original becomes upload123_old.jpg.
	 */
	void rotateImage(){
			if (mFile!=null){
				String imgPath=mFile.getPath();
				LogFile.d(TAG, "rotateImage:"+imgPath);
				int degrees=FunCom.getExifOrientation(imgPath);		
				LogFile.d(TAG, "图片旋转角度degress:"+degrees);
				Bitmap bitmap=FunCom.rotateImage(imgPath,degrees);
				// replace changes every ".jpg" in the path, not only the extension.
				String imgPath_new=imgPath.replace(".jpg", "_old.jpg");
				mFile.renameTo(new File(imgPath_new));
				mFile=null;
				// mFile is pointed back at the original path so the rotated copy is the one
				// attached.
				FunCom.saveBitmapTo(bitmap, imgPath);
				mFile=new File(imgPath);
			}
			
	}
	//清理资源
	public void clearData(){
		mThis=null;
	}
	static void redirectToMain(){
	}
	/**
	 * Static handler that resets the form of the live page when an upload message arrives; with no
	 * page the message goes to the default dispatch.
	 */
	public static Handler uploadHandler=new Handler(){
		@Override
		public void dispatchMessage(Message msg){
			LogFile.d(TAG,"uploadHandler...");
			if (mThis==null)
				super.dispatchMessage(msg);
			else{
				mThis.clearUploadInfo();
				if (msg!=null && msg.getData()!=null ){
					String uploadMsg=msg.getData().getString("uploadMsg");
					LogFile.d(TAG,"uploadHandler.uploadMsg:"+uploadMsg);
					redirectToMain();
				}		
			}
		}
	};
	/**
	 * The progress dialog is dismissed on both paths; success needs HTTP 200 and a BaseBean that
	 * parses as successful, and any other outcome shows the failure toast.
	 */
	TextHttpResponseHandler textResponseHandler=new TextHttpResponseHandler(){

		@Override
		public void onFailure(int statusCode, Header[] headers, String content, Throwable error) {
			DialogTools.dismissProcessDialog();
			showToast("发布文字失败");
			LogFile.d(TAG,statusCode+"文字失败："+content);
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, String content) {			
			DialogTools.dismissProcessDialog();
			LogFile.d(TAG,statusCode+"文字成功："+content);
			if (statusCode==HttpStatus.SC_OK){
				BaseBean bean=new BaseBean();
				bean.resolveRst(content);
				if (bean.isSuc()){
					showToast("发布文字成功");
					clearUploadInfo();
					redirectToMain();
					return;
				}else{
					LogFile.d(TAG,"文字bean.isSuc(): false");
				}
			}
			showToast("发布文字失败.");
		}
		
	};
	//二级分类
	void bindTagData_Type(){
		final String url=ConfigInfo.Link_SndType;
		LogFile.d(TAG, "获取二级分类："+url);
		AsyncHttpClient client = new AsyncHttpClient();		
		RequestParams params=null;
		DialogTools.showProcessDialog(mContext);
		client.post(url, params, new TextHttpResponseHandler(){		
			@Override
			public void onFailure(int statusCode, Header[] headers, String content, Throwable error) {
				DialogTools.dismissProcessDialog();
				LogFile.v(TAG,"获取二级类型失败:"+content);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String content) {
				DialogTools.dismissProcessDialog();
				LogFile.d(TAG, content);
				SndTypeBean bean=new SndTypeBean();
				bean.resolveRst(content);
				if (bean.isSuc()){
					//debug
					ArrayList<SndType> alSndType=bean.getTypeList();
					for (SndType st:alSndType){
						LogFile.d(TAG,st.getName());
					}
					setTagRadios_Type(alSndType);
				}else{
					LogFile.v(TAG, "获取二级类型失败。"+bean.getDesc());
					FunCom.showToast("加载分类失败");
				}
			}
			
		});
	}
	/**
	 * Maps each category id to its name for a three-column radio grid; a repeated id keeps the
	 * last name, and HashMap gives no set display order.
	 */
	void setTagRadios_Type(ArrayList<SndType> alSndType){
		HashMap<String, String> map=new HashMap<String,String>();
		int len=alSndType.size();
		String key;
		String value;
		for (int i=0;i<len;i++){
			SndType st=alSndType.get(i);
			key=st.getId();
			value=st.getName();
			map.put(key, value);
		}
		gvrItemType=new GridViewRadio(mContext);
		gvrItemType.initCtrl(map);
		gvrItemType.setNumColumns(3);
	    ll_itemType.addView(gvrItemType);
		String tid=gvrItemType.getSelectedValue();
		String tvalue=gvrItemType.getSelectedText();
		//debug
		LogFile.d(TAG, "----"+tid+", "+tvalue);
	}
	//活动
	void bindTagData_Promotion(){
		final String url=ConfigInfo.Link_Promotion;
		LogFile.d(TAG, url);
		AsyncHttpClient client = new AsyncHttpClient();		
		RequestParams params=null;
		DialogTools.showProcessDialog(mContext);
		client.post(url, params, new TextHttpResponseHandler(){
			@Override
			public void onFailure(int statusCode, Header[] headers, String content, Throwable error) {
				LogFile.v(TAG, statusCode+" -获取活动失败："+content);
				DialogTools.dismissProcessDialog();
			}
	
			@Override
			public void onSuccess(int statusCode, Header[] headers, String content) {
				DialogTools.dismissProcessDialog();
				LogFile.d(TAG, content);
				PromotionBean bean=new PromotionBean();
				bean.resolveRst(content);
				if (bean.isSuc()){
					//debug
					ArrayList<PromotionInfo> alist=bean.getPromotions();
					for (PromotionInfo pi:alist){
						LogFile.d(TAG,pi.getName()+", id:"+pi.getId());
					}
					setPromotionRadios(alist);
				}else{
					LogFile.v(TAG, "解析活动xml失败："+bean.getDesc());
					FunCom.showToast("加载活动失败");
				}
			}
			
		});
	}
	/**
	 * Promotion ids are turned into string keys so the grid can hand them back as WP_SPECIAL_ID;
	 * the grid uses two columns.
	 */
	void setPromotionRadios(ArrayList<PromotionInfo> alist){
		HashMap<String, String> map=new HashMap<String,String>();
		int len=alist.size();
		PromotionInfo info;
		for (int i=0;i<len;i++){
			info=alist.get(i);
			map.put(info.getId()+"", info.getName());
		}
		gvrPromotion=new GridViewRadio(getContext());
		gvrPromotion.initCtrl(map);
		gvrPromotion.setNumColumns(2);
		ll_Promotion.addView(gvrPromotion);
		String tid=gvrPromotion.getSelectedValue();
		String tvalue=gvrPromotion.getSelectedText();
		//debug
		LogFile.d(TAG, "----"+tid+", "+tvalue);
	}
}
