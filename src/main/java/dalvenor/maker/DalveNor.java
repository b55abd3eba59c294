/*
 * A single-screen photo editor that loads the image named by the "imguri" extra, scaled to fit the
 * screen, and keeps the committed result in workBitmap. The user opens one tool at a time from the
 * tool row, and currentMode records which one is active, with 99 meaning none. Each tool shows its
 * own panel and writes its candidate result to the shared UiConfig.previewBitmap. Pressing next
 * inside a tool sets saving and calls exitMode, which moves the preview, or a capture of the image
 * container, into workBitmap; back calls exitMode without saving, so the preview is thrown away.
 * Pressing next with no tool open writes workBitmap as a JPEG to the "output" path and returns its
 * file URI under "muri".
 */
package dalvenor.maker;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.edmodo.cropper.CropImageView;
import com.jalvomex.love.R;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.NonViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import app.adapter.FontAdapter;
import app.config.ExifHelper;
import app.config.UiConfig;
import yuku.ambilwarna.AmbilWarnaDialog;
import yuku.ambilwarna.AmbilWarnaDialog.OnAmbilWarnaListener;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * The activity is itself the click, seek-bar and touch listener for its views. Its onClick sorts
 * each click in order: first by tool button, then by crop, stroke or colour option, then by view
 * id for rotate and flip.
 */
@SuppressLint("NewApi")
public class DalveNor extends Activity implements OnClickListener,  OnSeekBarChangeListener,  OnTouchListener
{
	/**
	 * Set only by saveImage after a successful write; it stays null after any failure, and
	 * saveClick checks that before returning a result.
	 */
	Uri outputUri;
	/**
	 * The committed image. Every tool starts from it, exitMode replaces it when saving, and
	 * onDestroy recycles it.
	 */
	Bitmap workBitmap;
	/**
	 * imageUri comes from the "imguri" extra and is replaced with the URI the loader reports;
	 * outputPath comes from the "output" extra.
	 */
	String imageUri = "", outputPath = "";

	/**
	 * saving is set by next inside a tool and cleared by exitMode. flipped means the flip preview
	 * frame is showing instead of the rotate frame. orientationShown means the orientation frames
	 * are visible. orientationPending is true from entering orientation mode until the first
	 * rotate or flip.
	 */
	boolean saving = false, flipped = false, orientationShown = false, orientationPending = false;
	
	// 99 means no tool is active
	int screenWidth, canvasHeight, currentMode = 99;
	/**
	 * Animation state for orientation mode. rotationAngle and targetAngle always stay 90 apart and
	 * give the start and end of the next rotation. Each curScale/curFlip pair holds the current
	 * and next scale of one axis; a flip swaps the pair, so each value alternates between 1 and
	 * -1.
	 */
	float curScaleY = 1, curFlipY = -1, curScaleX = 1, curFlipX = -1, rotationAngle, targetAngle;
	
	/**
	 * Parallel to UiConfig.toolModes: the button at index i opens mode UiConfig.toolModes[i].
	 * onClick matches clicks against this list by identity.
	 */
	ArrayList<ImageView> toolButtons = new ArrayList<ImageView>();
	/**
	 * The three option lists are cleared and rebuilt each time their tool opens. onClick uses a
	 * view's numeric tag as its index into the list.
	 */
	ArrayList<LinearLayout> cropRatioViews = new ArrayList<LinearLayout>();
	ArrayList<LinearLayout> strokeViews = new ArrayList<LinearLayout>();
	ArrayList<LinearLayout> colorViews = new ArrayList<LinearLayout>();
	/**
	 * Effect thumbnails added by ThumbnailLoadTask; the list is cleared when the effect tool
	 * closes.
	 */
	ArrayList<ImageView> thumbViews = new ArrayList<ImageView>();
	
	/**
	 * Built on a 100x100 thumbnail when the effect tool opens. EffectThumbTask later replaces it
	 * with one built on a capture of the container; thumbClick uses whichever filter is current.
	 */
	ImageFilter effectFilter;
	/**
	 * Recreated each time brightness, contrast or saturation opens; applyEffect calls it from
	 * AdjustTask's background thread.
	 */
	ColorAdjuster colorAdjuster;
	/**
	 * Created when the orientation tool opens. Flips go through this instance, while rotations
	 * call the static ImageTransform.rotateBitmap.
	 */
	ImageTransform rotationHelper;
	
	DrawView drawView;
	StickerView stickerView;
	CropImageView cropView;
	TextView headerText;
	/**
	 * Static so that the static captureCanvas can reach it; bindViews assigns it, so captureCanvas
	 * needs bindViews to have run.
	 */
	static FrameLayout imageContainer;
	FrameLayout touchFrame;
	EditText textInput;
	/**
	 * photoView shows the current image. rotatePreview and flipPreview are animated in orientation
	 * mode. focusImage is the view whose matrix ImageTransformer moves in focus mode.
	 */
	ImageView photoView, rotatePreview, blurRectButton, blurCircleButton, flipPreview, focusImage;
	
	/**
	 * Replaced each time a blur-shape button is pressed and removed from the container when the
	 * focus tool closes; onTouch does nothing while it is null.
	 */
	ShapeOverlayView shapeOverlay;
	
	//top layer
	FrameLayout rotateFrame, flipFrame;
	
	//main horizontal button
	LinearLayout thumbImageLayout, horizonListLayout;
	
	//sub photo effect horizontal button
	LinearLayout thumbResultLayout, resultLayout;
	//rotate layout button
	LinearLayout rotateLayout;
	ImageView rotateLeftButton, rotateRightButton, flipHorizontalButton, flipVerticalButton;
	//contrast layout button
	LinearLayout contrastLayout;
	/**
	 * Shared by modes 3 to 7. The saturation tool sets its max to 512, and exitMode sets it back
	 * to 100.
	 */
	SeekBar contrastBar;
	
	//crop layout button
	LinearLayout cropLayout,  drawViewLayout, cropRatioLayout;
	//toolbar items
	ImageButton nextButton, backButton;
	
	//draw layout button
	LinearLayout drawLayout,  drawColorLayout, 	drawStrokeLayout;	
	Toolbar toolbar;
	
	//text layout button
	LinearLayout textLayout, textRowLayout;
	//edit, delete, add text button
	ImageButton editTextButton, colorTextButton, deleteTextButton, fontTextButton, addTextButton, applyTextButton, cancelTextButton;
	//font list layout
	LinearLayout fontLayout;
	ListView fontList;
	FrameLayout textWorkFrame;
	
	//focus layout button
	LinearLayout focusLayout;
	
	private Vibrator vibrator;
	/**
	 * Played once per progress change, since a repeat index of -1 disables repeating; the entries
	 * alternate wait and vibrate durations in milliseconds.
	 */
	private long[] vibratePattern = {0, 4, 0, 4};
	
	ImageLoader imageLoader;
	/**
	 * Shown by loadImage and dismissed by whichever loader callback ends the load: complete,
	 * failed or cancelled.
	 */
	ProgressDialog loadingDialog = null;
	
	/**
	 * Looks up views and attaches listeners. It must run after setContentView and before
	 * loadImage, because the load callback uses photoView and horizonListLayout.
	 */
	private void bindViews() {
		backButton =(ImageButton)findViewById( R.id. ivBtnBack );
		// Routed through onBackPressed to exitMode: inside a tool this discards the tool's work,
		// and at the top level it finishes with RESULT_CANCELED.
		backButton.setOnClickListener( new OnClickListener() {
			
			@Override
			public void onClick(View v) {
                onBackPressed();
			}
		});

		nextButton =(ImageButton)findViewById( R.id. ivBtnNext );
		nextButton.setOnClickListener( saveClick );
		
		
		photoView = (ImageView)findViewById(R.id.ivImgPhoto);
		imageContainer = (FrameLayout)findViewById(R.id.flIImgEditor);
		rotatePreview = (ImageView)findViewById(R.id.ivExtraSupport);
		rotateFrame = (FrameLayout)findViewById(R.id.flExtraSupport);
		flipPreview = (ImageView)findViewById(R.id.ivExtraSupport1);
		flipFrame = (FrameLayout)findViewById(R.id.flExtraSupport1);

		//main page
		thumbImageLayout = (LinearLayout)findViewById(R.id.hsThumbImage);
		// Receives the tool buttons only after the image has loaded.
		horizonListLayout = (LinearLayout)findViewById(R.id.llhorizonList);
		//sub effect layout
		thumbResultLayout = (LinearLayout)findViewById(R.id.hsThumbResult);
		resultLayout = (LinearLayout)findViewById(R.id.llhorizonresut);
		
		rotateLayout = (LinearLayout)findViewById(R.id.llRotate);
		rotateLeftButton = (ImageView)findViewById(R.id.btnRotateLeft);
		rotateRightButton = (ImageView)findViewById(R.id.btnRotateRight);
		flipHorizontalButton = (ImageView)findViewById(R.id.btnFlipHorizantal);
		flipVerticalButton = (ImageView)findViewById(R.id.btnFlipVertical);
		
		// These four buttons have no tag handling of their own; onClick tells them apart by view
		// id.
		rotateLeftButton.setOnClickListener(this);
		rotateRightButton.setOnClickListener(this);
		flipHorizontalButton.setOnClickListener(this);
		flipVerticalButton.setOnClickListener(this);
		
		contrastLayout = (LinearLayout)findViewById(R.id.llContrast);
		contrastBar = (SeekBar)findViewById(R.id.sbContrast);
		// The activity acts on the slider only in onStopTrackingTouch; onProgressChanged just
		// vibrates.
		contrastBar.setOnSeekBarChangeListener(this);
		
		cropLayout = (LinearLayout)findViewById(R.id.llCrop);
		cropRatioLayout = (LinearLayout)findViewById(R.id.llCropAspectRatio);
		cropView = (CropImageView)findViewById(R.id.CropImageView);
		
		drawLayout = (LinearLayout)findViewById(R.id.llDraw);
		drawViewLayout = (LinearLayout)findViewById(R.id.llDrawView);
		drawStrokeLayout = (LinearLayout)findViewById(R.id.llDrawStroke);
		drawColorLayout = (LinearLayout)findViewById(R.id.llDrawColor);
		
		textLayout = (LinearLayout)findViewById(R.id.llText);
		textInput = (EditText)findViewById(R.id.edText);
		addTextButton = (ImageButton)findViewById(R.id.ivBtnAddText);
		addTextButton.setOnClickListener(addTextClick);
		
		editTextButton = (ImageButton)findViewById(R.id.ivBtnEditText);
		editTextButton.setOnClickListener(editTextClick);
		
		deleteTextButton = (ImageButton)findViewById(R.id.ivBtnDeleteText);
		deleteTextButton.setOnClickListener(deleteTextClick);
		
		fontTextButton = (ImageButton)findViewById(R.id.ivBtnFontText);
		fontTextButton.setOnClickListener(fontClick);
		
		colorTextButton = (ImageButton)findViewById(R.id.ivBtnColorText);
		colorTextButton.setOnClickListener(colorClick);
		
		textRowLayout = (LinearLayout)findViewById(R.id.rlForText);
		fontLayout = (LinearLayout)findViewById(R.id.llForFont);
		textWorkFrame = (FrameLayout)findViewById(R.id.flTextWork);
		fontList = (ListView)findViewById(R.id.lvTextFont);
		
		applyTextButton = (ImageButton)findViewById(R.id.ivBtnTxtApply);
		applyTextButton.setOnClickListener(applyTextClick);
		
		cancelTextButton = (ImageButton)findViewById(R.id.ivBtnTxtCancel);
		cancelTextButton.setOnClickListener(cancelTextClick);
		
		focusLayout = (LinearLayout)findViewById(R.id.llFocus);
		blurRectButton = (ImageView)findViewById(R.id.btnBlurRect);
		
		blurCircleButton = (ImageView)findViewById(R.id.btnBlurCircle);
		focusImage =(ImageView) findViewById(R.id.imageView);
		touchFrame = (FrameLayout) findViewById(R.id.flmatContenor);
		
		// Touches on this frame reach onTouch, which moves the focus shape once shapeOverlay
		// exists.
		touchFrame.setOnTouchListener(this);
		
		// The rectangle variant replaces the overlay with a new ShapeOverlayView built with true,
		// shows renderBitmap(4) as the preview, then places focusImage with a fresh matrix. It
		// reads that matrix back to size the overlay's shape bounds.
		blurRectButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				DisplayMetrics metrics = new DisplayMetrics();
				DalveNor.this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
				int width = metrics.widthPixels;
				int height = metrics.heightPixels;
				// Set bitmap of overlay
				if(shapeOverlay != null)
				{
					// Only one overlay stays in the container: the previous one is removed before
					// its replacement is added.
					imageContainer.removeView(shapeOverlay);
				}
				shapeOverlay = new ShapeOverlayView(getApplicationContext(), width, height, true);
				Bitmap bitmapImage = shapeOverlay.renderBitmap(4);
				
				// Stored as the preview as well; saving in focus mode later overwrites it with a
				// capture of the container.
				UiConfig.previewBitmap=bitmapImage;
				photoView.setImageBitmap(bitmapImage);
				
				RectF target = new RectF(0, 0, 50, 50);
				RectF defaultSize = new RectF(0, 0, 100, 100);
				
				imageContainer.addView(shapeOverlay);
				// These static fields are the targets that later touch events in onTouch move.
				ImageTransformer.imageView = focusImage;
				ImageTransformer.overlayView = shapeOverlay;

				// setRectToRect replaces the whole matrix, so earlier drags are lost. Mapping
				// 50x50 onto 100x100 gives a scale of 2 with zero translation.
				ImageTransformer.matrix.setRectToRect(target, defaultSize, Matrix.ScaleToFit.CENTER);
				// Moves the shape down. For example, a height of 1920 and an effect_bg_size of 60
				// px give 960 - 120 - 100 = 740.
				ImageTransformer.matrix.postTranslate(0, height / 2 - getResources().getDimension(R.dimen.effect_bg_size) * 2 - 100);
				focusImage.setImageMatrix(ImageTransformer.matrix);
				
				float[] values = new float[9];
				ImageTransformer.matrix.getValues(values);
				float left = values[Matrix.MTRANS_X] ;
				float top = values[Matrix.MTRANS_Y];
				// The shape width is the matrix scale times the view's width, for example 2 x 150
				// = 300. Before layout, getWidth returns 0, which gives a zero-size shape.
				int shapeWidth = (int) (values[Matrix.MSCALE_X] * focusImage.getWidth());
				int shapeHeight = (int) (values[Matrix.MSCALE_Y] * focusImage.getHeight());
				
				shapeOverlay.setShapeBounds((int) left, (int) top, shapeWidth, shapeHeight);
				
				ImageTransformer.fadeOut();
			}
		});
		 
		// Same steps as the rectangle handler, but the overlay is built with false and is also
		// shifted right. With a width of 1080, width/2 - 100*2 = 340.
		blurCircleButton.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {

				DisplayMetrics metrics = new DisplayMetrics();
				DalveNor.this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
				int width = metrics.widthPixels;
				int height = metrics.heightPixels;
				
				// Set bitmap of overlay
				if(shapeOverlay != null)
				{
					imageContainer.removeView(shapeOverlay);
				}
				shapeOverlay = new ShapeOverlayView(getApplicationContext(), width, height, false);
				Bitmap bitmapImage = shapeOverlay.renderBitmap(4);
				UiConfig.previewBitmap=bitmapImage;
				photoView.setImageBitmap(bitmapImage);
				
				imageContainer.addView(shapeOverlay);
				
				ImageTransformer.imageView = focusImage;
				ImageTransformer.overlayView = shapeOverlay;
				
				RectF target = new RectF(0, 0, 50, 50);
				RectF defaultSize = new RectF(0, 0, 100, 100);
				
				ImageTransformer.matrix.setRectToRect(target, defaultSize, Matrix.ScaleToFit.CENTER);
				ImageTransformer.matrix.postTranslate(width/2 - defaultSize.width() * 2, height / 2 - getResources().getDimension(R.dimen.effect_bg_size) * 2 - 100);
				focusImage.setImageMatrix(ImageTransformer.matrix);
				
				float[] values = new float[9];
				ImageTransformer.matrix.getValues(values);
				float left = values[Matrix.MTRANS_X] ;
				float top = values[Matrix.MTRANS_Y];
				int shapeWidth = (int) (values[Matrix.MSCALE_X] * focusImage.getWidth());
				int shapeHeight = (int) (values[Matrix.MSCALE_Y] * focusImage.getHeight());
				
				shapeOverlay.setShapeBounds((int) left, (int) top, shapeWidth, shapeHeight);
				
				ImageTransformer.fadeOut();
			}
		}); 

		// The clicked row's position is used directly as the typeface index, and every text panel
		// closes.
		fontList.setOnItemClickListener(new OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				stickerView.setTextTypeface(position);
				textWorkFrame.setVisibility(View.GONE);
				fontLayout.setVisibility(View.GONE);
				textRowLayout.setVisibility(View.GONE);
			}		
		});
	}
	
	/**
	 * With no tool open, writes the file and returns its URI to the caller; inside a tool, commits
	 * that tool's work instead.
	 */
	View.OnClickListener saveClick = new OnClickListener(){

		@Override
		public void onClick(View v) {
			
			if(currentMode==99)
			{
				saveImage();
				// saveImage leaves outputUri null when the file was not written; the editor
				// then stays open with the edit.
				if(outputUri == null)
				{
					Toast.makeText(DalveNor.this,"Could not save the photo.", Toast.LENGTH_SHORT).show();
					return;
				}
				Intent returnIntent = new Intent();
				// The caller reads the saved file's URI under the "muri" key.
				returnIntent.putExtra("muri",outputUri.toString());
				setResult(RESULT_OK,returnIntent);     
				finish();
			}
			else
			{
				saving = true;
				exitMode();
			}
		}	
	};
	
	/**
	 * Renders the container as currently shown, including any draw, sticker or shape layer on top
	 * of photoView. The result is taken from the drawing cache before the cache is destroyed. It
	 * touches views, so callers run it on the UI thread.
	 */
	public static Bitmap captureCanvas() {

		imageContainer.postInvalidate();
	    imageContainer.setDrawingCacheEnabled(true);
	    imageContainer.buildDrawingCache();
	    Bitmap bmp = Bitmap.createBitmap(imageContainer.getDrawingCache());
	    imageContainer.destroyDrawingCache();
	    return bmp;
	}
	
	/**
	 * Each thumbnail's tag holds its filter index as a string. Applying that filter sets the
	 * preview, and exitMode has no case 0 while saving, so the chosen filter becomes workBitmap.
	 */
	View.OnClickListener thumbClick = new OnClickListener(){
		@Override
		public void onClick(View v)
		{
			int i = Integer.parseInt("" + v.getTag());
			photoView.setImageBitmap(null);
			photoView.setScaleType(ScaleType.CENTER_CROP);

			Bitmap b = effectFilter.applyFilter(i);
			photoView.setImageBitmap(b);
			UiConfig.previewBitmap=b;
		}
	};
		
	
	/**
	 * Builds filters 0 to 14 on a background thread. Each result is posted to the UI thread, which
	 * adds a 72dp thumbnail with an 8dp left margin, so thumbViews and resultLayout are changed
	 * only on the UI thread.
	 */
	private class ThumbnailLoadTask extends AsyncTask<Void, Void, Boolean>{

		public ThumbnailLoadTask(){}

	    @Override
	    protected void onPreExecute() {}

		@Override
		protected Boolean doInBackground(Void... params) {
			for(int i = 0; i< 15; i++)
			{
				final Bitmap b = effectFilter.applyFilter(i);	
				// A final copy is needed so the Runnable can capture the loop index; it becomes
				// the tag that thumbClick parses.
				final int index = i;
				DalveNor.this.runOnUiThread(new Runnable() {
					public void run()
					{
						LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(UiConfig.dpToPx(72),UiConfig.dpToPx(72));
						layoutParam.setMargins(UiConfig.dpToPx(8), 0, 0, 0);
						layoutParam.gravity = Gravity.CENTER;
						ImageView blendedView = new ImageView(getApplicationContext());
						blendedView.setLayoutParams(layoutParam);
						blendedView.setScaleType(ScaleType.FIT_XY);
						blendedView.setImageBitmap(b);
						thumbViews.add(blendedView);
						
						blendedView.setTag("" + index);
						blendedView.setOnClickListener(thumbClick);
						
						resultLayout.addView(blendedView);				
					}
				}); 
			}
			
			return true;
		}
		
	    @Override
	    protected void onPostExecute(Boolean result)
	    {
			EffectThumbTask effectThumbTask = new EffectThumbTask();
			// captureCanvas touches views, so it runs here on the UI thread.
			effectThumbTask.execute(captureCanvas());
	    }
	}
	
	/**
	 * Does no work in the background and only hands the capture through. onPostExecute runs on the
	 * UI thread and swaps effectFilter for one built on the full capture, so later thumbnail
	 * clicks filter the full-size image.
	 */
	class EffectThumbTask extends AsyncTask<Bitmap, Void, Bitmap>
	{
		@Override
		protected Bitmap doInBackground(Bitmap... bitmaps) {
			return bitmaps[0];
		}
		
	    @Override
	    protected void onPostExecute(Bitmap result) {
	    	effectFilter = new ImageFilter(getApplicationContext(), result);	
	    }
	}
	
	/**
	 * Adds one button per entry in UiConfig.toolButtonIcons. The toolButtons list is passed to the
	 * factory, and onClick later matches clicks against it.
	 */
	private void populateToolButtons()
	{
		OptionViewFactory factory = new OptionViewFactory(this);

		int numIcons = UiConfig.toolButtonIcons.length;
		for( int i = 0; i < numIcons; i++)
		{
			View v = factory.createToolButton(i, toolButtons);
			horizonListLayout.addView(v);
		}
	}
	
	
	/**
	 * Called on each crop entry after the old options have been cleared, so the list indices match
	 * the tags again.
	 */
	private void populateCropRatios()
	{
		OptionViewFactory factory = new OptionViewFactory(this);

		int numIcons = UiConfig.cropRatioIcons.length;
		for( int i = 0; i < numIcons; i++)
		{
			View v = factory.createCropRatioOption(i, cropRatioViews);
			cropRatioLayout.addView(v);
		}
		
	}
	
	private void populateStrokes()
	{
		OptionViewFactory factory = new OptionViewFactory(this);

		int numIcons = UiConfig.strokeIcons.length;
		for( int i = 0; i < numIcons; i++)
		{
			View v = factory.createStrokeOption(i, strokeViews);
			drawStrokeLayout.addView(v);
		}
	}
	
	private void populateColors()
	{
		OptionViewFactory factory = new OptionViewFactory(this);

		int numIcons = UiConfig.colorIcons.length;
		for( int i = 0; i < numIcons; i++)
		{
			View v = factory.createColorOption(i, colorViews);
			drawColorLayout.addView(v);
		}
	}
		
	/**
	 * Configures the shared loader once with memory and disk caching, RGB_565 decoding, a 400 ms
	 * fade-in and a weak memory cache.
	 */
	private void initImageLoader() {
		
		if(imageLoader==null)
		{
			DisplayImageOptions.Builder optionsBuilder = new DisplayImageOptions.Builder();
			optionsBuilder.cacheInMemory(true);
			optionsBuilder.cacheOnDisk(true);
			optionsBuilder.bitmapConfig(Bitmap.Config.RGB_565);
			optionsBuilder.displayer(new FadeInBitmapDisplayer(400));
			DisplayImageOptions defaultOptions = optionsBuilder.build();
			
			ImageLoaderConfiguration.Builder configBuilder = new ImageLoaderConfiguration.Builder(getApplicationContext());
			configBuilder.memoryCache(new WeakMemoryCache());
			configBuilder.defaultDisplayImageOptions(defaultOptions);
			ImageLoaderConfiguration config = configBuilder.build();
			
			imageLoader = ImageLoader.getInstance();// Get singleton instance
			imageLoader.init(config);
	        
		}
		
	}
	
	/**
	 * Decodes imageUri to fit inside the screen width and the screen height minus 148dp, with no
	 * target view (NonViewAware). A dialog that cannot be cancelled blocks the screen until a
	 * callback ends the load.
	 */
	private void loadImage() {
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		screenWidth = metrics.widthPixels;
		// For example, a 1920 px tall screen at 3x density gives 1920 - 444 = 1476.
		canvasHeight = metrics.heightPixels - UiConfig.dpToPx(148);
		
		ImageSize targetSize = new ImageSize(screenWidth, canvasHeight); 
		NonViewAware scaledImageSize = new NonViewAware(targetSize, ViewScaleType.FIT_INSIDE);

		loadingDialog = new ProgressDialog(DalveNor.this);
		loadingDialog.setMessage("Preparing...");
		loadingDialog.setCancelable(false);
		loadingDialog.show();
		
		imageLoader.displayImage(imageUri,scaledImageSize, new ImageLoadingListener() {
	        @Override
	        public void onLoadingStarted(String imageUri, View view) {
				 
	        }

	        @Override
	        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

				// A failed load ends the activity with RESULT_CANCELED, so the caller never
				// receives a result.
				Toast.makeText(DalveNor.this,"Due to Bitmap Create Issue.", Toast.LENGTH_SHORT).show();
				if(loadingDialog!=null && loadingDialog.isShowing()){
					loadingDialog.dismiss();
				}
				setResult(RESULT_CANCELED);
				finish();
	        }

	        @Override
	        public void onLoadingComplete(String imageUri, View view, final Bitmap loadedImage) {
	        	
	        	Matrix mtx = null;
	        	if(imageUri.indexOf("content://") != -1)
	        		mtx = ExifHelper.getExifMatrix(DalveNor.this, Uri.parse(imageUri)); 
	        	
				// An ARGB_4444 copy, drawn at 0,0 without scaling, so workBitmap is a separate
				// bitmap rather than the loader's own.
				Bitmap converted = Bitmap.createBitmap(loadedImage.getWidth(), loadedImage.getHeight(), Bitmap.Config.ARGB_4444);
					
				Canvas canvas = new Canvas(converted);
				Bitmap real;
				if(mtx != null)
				{
					// createBitmap with the EXIF matrix applies the orientation to the pixels.
					real = Bitmap.createBitmap(loadedImage, 0, 0, loadedImage.getWidth(), loadedImage.getHeight(), mtx, false);
					// Rotating by 90 degrees swaps width and height, so the canvas takes the
					// rotated size rather than stretching the photo back into the loaded one.
					converted = Bitmap.createBitmap(real.getWidth(), real.getHeight(), Bitmap.Config.ARGB_4444);
					// The canvas is moved to the resized bitmap; the first converted bitmap is no
					// longer used.
					canvas.setBitmap(converted);
					canvas.drawBitmap(real, 0, 0, null);
				}
				else
		        {canvas.drawBitmap(loadedImage, 0, 0, null);}
				
				workBitmap = converted;
				DalveNor.this.imageUri = imageUri;
	        	photoView.setImageBitmap(workBitmap);   
	        	
	        	// The tool buttons appear only at this point, so no tool can open before
	        	// workBitmap exists.
	        	populateToolButtons();
	        	
				if(loadingDialog!=null && loadingDialog.isShowing()){
					loadingDialog.dismiss();
				}
				
	        }

	        @Override
	        public void onLoadingCancelled(String imageUri, View view) {

				if(loadingDialog!=null && loadingDialog.isShowing()){
					loadingDialog.dismiss();
				}
				Toast.makeText(DalveNor.this,"Due to Bitmap Create Issue.", Toast.LENGTH_SHORT).show();

				setResult(RESULT_CANCELED);
				finish();
	        }
	    });
	}
	
    /**
     * Resets outputUri, then writes workBitmap as a JPEG at quality 70. try-with-resources closes
     * the stream on every path. Any exception, such as new File(null) throwing
     * NullPointerException or an unwritable path, is printed, and outputUri stays null.
     */
    private void saveImage()
    {
    	outputUri = null;
    	try
    	{
    		File localFile =  new File(outputPath);
		  	try(FileOutputStream localFileOutputStream = new FileOutputStream(localFile))
		  	{
		  		// compress returns false when the write fails, for example on full storage.
		  		if(!workBitmap.compress(Bitmap.CompressFormat.JPEG,70,localFileOutputStream))
		  			return;
		  		localFileOutputStream.flush();
		  	}
			outputUri = Uri.parse("file://" + localFile.getPath());
    	}
    	catch(Exception ex){
    		ex.printStackTrace();
		  }
    }

	/**
	 * The colour picker opens at blue; OK sets the sticker text colour, and cancel leaves it as it
	 * was.
	 */
	View.OnClickListener colorClick = new View.OnClickListener(){

		@Override
		public void onClick(View v) {									
			textWorkFrame.setVisibility(View.GONE);

			AmbilWarnaDialog dialog = new AmbilWarnaDialog(DalveNor.this, Color.BLUE, new OnAmbilWarnaListener() {
				@Override
				public void onOk(AmbilWarnaDialog dialog, int color) {

					stickerView.setTextColor(color);
				}
				
				@Override
				public void onCancel(AmbilWarnaDialog dialog) {
					

				}
			});
			dialog.show();
		}
	};
	
	/**
	 * Opens the text entry row with apply and cancel, and marks the next apply as creating a new
	 * sticker.
	 */
	View.OnClickListener addTextClick = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			
			textWorkFrame.setVisibility(View.VISIBLE);
			applyTextButton.setVisibility(View.VISIBLE);
			cancelTextButton.setVisibility(View.VISIBLE);
			
			textRowLayout.setVisibility(View.VISIBLE);
			fontLayout.setVisibility(View.GONE);
			addingText = true;
		}		
	};
	
	/**
	 * Chooses between creating a sticker and retyping the current one when apply is pressed.
	 */
	Boolean addingText  = false;
	
	/**
	 * Fills the input with stickerView.lastText and puts the cursor at the end, so apply retypes
	 * the existing sticker.
	 */
	View.OnClickListener editTextClick = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			addingText = false;
			textWorkFrame.setVisibility(View.VISIBLE);
			applyTextButton.setVisibility(View.VISIBLE);
			cancelTextButton.setVisibility(View.VISIBLE);
			fontLayout.setVisibility(View.GONE);
			textRowLayout.setVisibility(View.VISIBLE);
			textInput.setText(stickerView.lastText);
			textInput.setSelection(textInput.getText().length());
		}		
	};
	
	/**
	 * Closes every text panel. When adding, the sticker is created first so that setTypeText
	 * applies to it. The input is then cleared and the keyboard hidden.
	 */
	View.OnClickListener applyTextClick = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			
			textWorkFrame.setVisibility(View.GONE);
			applyTextButton.setVisibility(View.GONE);
			cancelTextButton.setVisibility(View.GONE);						
			
			fontLayout.setVisibility(View.GONE);
			textRowLayout.setVisibility(View.GONE);
			
			if(stickerView != null)
			{
				if(addingText){
					stickerView.addSticker();
					stickerView.setTypeText(""+textInput.getText());
				}else{
					stickerView.setTypeText(""+textInput.getText());
				}				
			}
			textInput.setText("");
			InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(textInput.getWindowToken(), 0);
		}		
	};

	View.OnClickListener deleteTextClick = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			stickerView.deleteSelected();
		}		
	};

	/**
	 * Shows the font list with apply and cancel hidden; a new adapter is set each time the list
	 * opens.
	 */
	View.OnClickListener fontClick = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
            textWorkFrame.setVisibility(View.VISIBLE);
            applyTextButton.setVisibility(View.GONE);
            cancelTextButton.setVisibility(View.GONE);

            fontLayout.setVisibility(View.VISIBLE);
            textRowLayout.setVisibility(View.GONE);
            FontAdapter arrayAdapter = new FontAdapter(DalveNor.this);
            fontList.setAdapter(arrayAdapter);
		}
	};
	
	/**
	 * Hides the panels without clearing textInput, so text typed for an add stays in the field for
	 * the next add.
	 */
	View.OnClickListener cancelTextClick = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			
            applyTextButton.setVisibility(View.GONE);
            cancelTextButton.setVisibility(View.GONE);
            
			textWorkFrame.setVisibility(View.GONE);
			applyTextButton.setVisibility(View.GONE);
			cancelTextButton.setVisibility(View.GONE);						
			
			fontLayout.setVisibility(View.GONE);
			textRowLayout.setVisibility(View.GONE);
		}		
	};
		
	/**
	 * Works in three phases. First it hides the current tool's panel; mode 99 instead finishes
	 * with RESULT_CANCELED. If saving, it commits the tool's result into workBitmap; otherwise it
	 * restores workBitmap and removes any overlay layer. In every case currentMode ends at 99.
	 */
	public void exitMode()
	{
		headerText.setText("Edit Photo");
		switch(currentMode)
		{
		case 99:
			setResult(RESULT_CANCELED);
			finish();
			break;
		// Leaving effects discards the thumbnails, so the next entry rebuilds them from the
		// current workBitmap.
		case 0:
			thumbImageLayout.setVisibility(View.VISIBLE);
			thumbResultLayout.setVisibility(View.GONE);
			thumbViews.clear();
			resultLayout.removeAllViews();
			focusLayout.setVisibility(View.GONE);
			break;
		// These modes share the slider panel and only need it hidden.
		case 3:
		case 4:
		case 6:
		case 7:
			thumbImageLayout.setVisibility(View.VISIBLE);
			contrastLayout.setVisibility(View.GONE);
			break;
		// Saturation raised the slider max to 512; this sets it back to 100 for the other slider
		// modes.
		case 5:
			thumbImageLayout.setVisibility(View.VISIBLE);
			contrastLayout.setVisibility(View.GONE);
			contrastBar.setMax(100);
			break;
		case 2:
			thumbImageLayout.setVisibility(View.VISIBLE);
			rotateLayout.setVisibility(View.GONE);
			// The orientation tool hid photoView behind its preview frames.
			photoView.setVisibility(View.VISIBLE);
			break;
		case 1:
			thumbImageLayout.setVisibility(View.VISIBLE);
			cropLayout.setVisibility(View.GONE);
			cropView.setVisibility(View.GONE);
			// Crop options are rebuilt on the next entry.
			cropRatioViews.clear();
			cropRatioLayout.removeAllViews();
			break;
		case 13:
			thumbImageLayout.setVisibility(View.VISIBLE);
			focusLayout.setVisibility(View.GONE);
			touchFrame.setVisibility(View.GONE);
			break;
		case 8:
			thumbImageLayout.setVisibility(View.VISIBLE);
			drawLayout.setVisibility(View.GONE);					
			
			drawStrokeLayout.removeAllViews();
			drawColorLayout.removeAllViews();
			colorViews.clear();
			strokeViews.clear();

			break;
		case 10:
			thumbImageLayout.setVisibility(View.VISIBLE);
			textLayout.setVisibility(View.GONE);
			applyTextButton.setVisibility(View.GONE);
			cancelTextButton.setVisibility(View.GONE);					
			textWorkFrame.setVisibility(View.GONE);
			textRowLayout.setVisibility(View.GONE);
			fontLayout.setVisibility(View.GONE);
			
			InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(textInput.getWindowToken(), 0);
			break;
		}
	
		if(saving)
		{
			// A 0-to-0 rotation and an identity scale, both filled after, clear the transforms
			// left on the preview views by earlier fill-after animations.
			if(orientationShown)
			{
				photoView.setImageBitmap(null);
				rotatePreview.setImageBitmap(null);
				flipPreview.setImageBitmap(null);
				rotateFrame.setVisibility(View.GONE);
				flipFrame.setVisibility(View.GONE);
				
				orientationShown = false;
				
				RotateAnimation rotate = new RotateAnimation(0, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
				rotate.setDuration(300);
				rotate.setFillAfter(true);
				rotate.setFillEnabled(true);
				rotatePreview.startAnimation(rotate);	   				
				
				ScaleAnimation scale = new ScaleAnimation(1f, 1, 1f, 1, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
				scale.setDuration(500);
				scale.setFillAfter(true);
				scale.setFillEnabled(true);
				flipFrame.startAnimation(scale);	
			}	
			switch(currentMode)
			{
			case 1:					
				try{
					
					// If getCroppedImage throws, previewBitmap keeps the full-screen scaled copy
					// made on entry, and that copy is committed.
					UiConfig.previewBitmap=cropView.getCroppedImage();					
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
				
				break;
			case 8:
			case 9:
				// The capture must come before the draw view is removed, because the strokes are
				// only in that view.
				UiConfig.previewBitmap=captureCanvas();
                drawViewLayout.setVisibility(View.GONE);
                if (drawView != null) {
                    drawView.destroyDrawingCache();
                    drawViewLayout.removeAllViews();
                }
				break;
			case 13:
				if( shapeOverlay != null){
					// The overlay's rect is hidden before the capture, so the capture is taken
					// with it hidden.
					shapeOverlay.setHideRect(true);
				}
				
				UiConfig.previewBitmap=captureCanvas();
				
				imageContainer.removeView(shapeOverlay);
				break;
			case 10:
				if( stickerView != null ){
					// The sticker selection is cleared before the capture, so the capture is taken
					// without it.
					stickerView.clearSelection();
				}
				UiConfig.previewBitmap=captureCanvas();
                if (stickerView != null) {
                    stickerView.destroyDrawingCache();
                    drawViewLayout.removeAllViews();
                }
				drawViewLayout.setVisibility(View.GONE);
				break;
			}

			// A null preview keeps workBitmap. Otherwise the preview becomes workBitmap, which is
			// how modes 0 and 2 to 7 commit whatever preview they last computed.
			if(UiConfig.previewBitmap==null)
			{
				photoView.setImageBitmap(workBitmap);
			}
			else
			{
				photoView.setImageBitmap(UiConfig.previewBitmap);
				workBitmap = UiConfig.previewBitmap;
			}
			saving = false;
		}
		else
		{
			// Discard path: the preview frames are reset just as in the save path, and photoView
			// and the preview go back to workBitmap.
			if(orientationShown)
			{
				rotatePreview.setImageBitmap(null);
				flipPreview.setImageBitmap(null);
				rotateFrame.setVisibility(View.GONE);
				flipFrame.setVisibility(View.GONE);
				
				orientationShown = false;
				
				RotateAnimation rotate = new RotateAnimation(0, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
				rotate.setDuration(300);
				rotate.setFillAfter(true);
				rotate.setFillEnabled(true);
				rotatePreview.startAnimation(rotate);	   				
				
				ScaleAnimation scale = new ScaleAnimation(1f, 1, 1f, 1, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
				scale.setDuration(500);
				scale.setFillAfter(true);
				scale.setFillEnabled(true);
				flipFrame.startAnimation(scale);	   				
				
				rotateFrame.setVisibility(View.GONE);
			}	
			photoView.setImageBitmap(workBitmap);			
			UiConfig.previewBitmap=workBitmap;
			// Cleared so that the next focus entry takes a new snapshot.
			UiConfig.focusSnapshot = null;
			
			switch(currentMode)
			{
			case 9:
			case 8:
				drawViewLayout.setVisibility(View.GONE);
				if( drawView != null ){
					drawView.destroyDrawingCache();
					drawViewLayout.removeAllViews();
				}
				break;
			case 13:
				imageContainer.removeView(shapeOverlay);
				break;
			case 10:
				drawViewLayout.setVisibility(View.GONE);
				if( stickerView != null ){
					stickerView.destroyDrawingCache();
					drawViewLayout.removeAllViews();
				}
				break;
			}
		}
	    currentMode = 99;
	}
			
	/**
	 * Maps the slider value to one ColorAdjuster call for the current mode and stores the result
	 * as the preview; AdjustTask calls it on a background thread and displays the result
	 * afterwards.
	 */
	public void applyEffect( int step )
	{
		switch( currentMode )
		{
		case 3:	
			UiConfig.previewBitmap=colorAdjuster.adjustBrightness( step );
			break;
		case 4:				
			// Contrast takes the raw slider value, which starts at 50.
			UiConfig.previewBitmap=colorAdjuster.adjustContrast( (double) step );
			break;
		case 5:				
			// The slider runs 0 to 512 and starts at 256, so the factor runs from 0 to 2 and
			// starts at 1; for example, 384 gives 1.5.
			UiConfig.previewBitmap=colorAdjuster.adjustSaturation( step /256f );
			break;
		case 6:			
			// values between 45 and 55 leave the image unchanged
			if(step < 45)				
				UiConfig.previewBitmap=colorAdjuster.adjustColor( 3, step/2, step/8, 1 );
			else if(step > 55)				
				UiConfig.previewBitmap=colorAdjuster.adjustColor( 3, 1, 1, step/4 );
			else
				UiConfig.previewBitmap=workBitmap;
			break;
		case 7:			
			UiConfig.previewBitmap=colorAdjuster.applyConvolution( step );
			break;
		}
	}
					
	 /**
	  * super is never called, so back never closes the activity directly; exitMode decides whether
	  * to leave a tool or finish.
	  */
	 @Override
	 public void onBackPressed() {
	    exitMode();
	    }
	  
		 
	/**
	 * A tool button opens its mode and returns straight away. Any other click parses the view's
	 * tag as an index and checks it against the three option lists by identity, then falls through
	 * to the rotate and flip ids.
	 */
	@Override
	public void onClick(View v) {
		for(int i = 0; i < toolButtons.size(); i++)
		{
			if(v == toolButtons.get(i))
			{
				currentMode = UiConfig.toolModes[i];
				Bitmap b;
				switch(UiConfig.toolModes[i])
				{
				case 0:
					headerText.setText("Effect");
					thumbImageLayout.setVisibility(View.GONE);
					thumbResultLayout.setVisibility(View.VISIBLE);
					// A 100x100 centre-cropped thumbnail keeps the 15 preview filters fast.
					effectFilter = new ImageFilter(getApplicationContext(), 
							ThumbnailUtils.extractThumbnail(workBitmap, 100, 100));
					ThumbnailLoadTask task = new ThumbnailLoadTask();
					task.execute();
					// The preview starts as a capture, so saving without picking a filter commits
					// the unchanged image.
					UiConfig.previewBitmap=captureCanvas();

					break;
				case 1:
					headerText.setText("Crop");
					thumbImageLayout.setVisibility(View.GONE);
					cropLayout.setVisibility(View.VISIBLE);
					
					DisplayMetrics metrics = new DisplayMetrics();
					getWindowManager().getDefaultDisplay().getMetrics(metrics);
					int width = metrics.widthPixels;
					int height = metrics.heightPixels;
					
					// A full-screen scaled copy is kept as the preview; the crop view gets a
					// capture of the container, which becomes workBitmap, so crop
					// coordinates match the container.
					b = Bitmap.createScaledBitmap(workBitmap, width, height, true);
					UiConfig.previewBitmap=b;
					b = captureCanvas();
					
					// workBitmap is replaced as soon as the tool opens, so even leaving with back
					// keeps the captured version.
					workBitmap = b;
					
					cropView.setImageBitmap(b);
					
					cropView.setVisibility(View.VISIBLE);
					
					// Clearing first keeps the list indices equal to the tags the factory assigns.
					final int numItems = cropRatioViews.size();
					if( numItems > 0){
						cropRatioViews.clear();
						cropRatioLayout.removeAllViews();
					}
					
					populateCropRatios();
					
					break;
				case 2:
					headerText.setText("Orientation");
					thumbImageLayout.setVisibility(View.GONE);
					rotateLayout.setVisibility(View.VISIBLE);

					orientationShown = true;
					// A fresh helper for each entry. The angles start at 0 and 90, so the first
					// right rotation animates from 0 to 90 and the first left rotation from 0 to
					// -90.
					rotationHelper = new ImageTransform(this);
					photoView.setVisibility(View.GONE);
					rotateFrame.setVisibility(View.VISIBLE);

					orientationPending = true;
					
					UiConfig.previewBitmap=workBitmap;
					Animation rotateAnimation = AnimationUtils.loadAnimation(this, R.anim.r_left);
					
					rotationAngle = 0;
					targetAngle = 90;
					
					curScaleY = 1;
					curFlipY = -1;
					curScaleX = 1;
					curFlipX = -1;
					rotatePreview.setImageBitmap(workBitmap);
					UiConfig.previewBitmap=workBitmap;
					break;
				case 3:
					headerText.setText("Brightness");
					// Brightness and contrast start the slider at 50, relying on the max being 100
					// here.
					contrastBar.setProgress(50);
					thumbImageLayout.setVisibility(View.GONE);
					contrastLayout.setVisibility(View.VISIBLE);
					
					UiConfig.previewBitmap=workBitmap;
					colorAdjuster = new ColorAdjuster( this );
					break;
				case 4:
					headerText.setText("Contrast");
					contrastBar.setProgress(50);
					thumbImageLayout.setVisibility(View.GONE);
					contrastLayout.setVisibility(View.VISIBLE);
					
					UiConfig.previewBitmap=workBitmap;
					colorAdjuster = new ColorAdjuster( this );
					break;
				case 5:
					headerText.setText("Saturation");
					thumbImageLayout.setVisibility(View.GONE);
					contrastLayout.setVisibility(View.VISIBLE);
					
					UiConfig.previewBitmap=workBitmap;
					contrastBar.setMax( 512 );
					contrastBar.setProgress( 256 );
					colorAdjuster = new ColorAdjuster( this );
					break;
				case 10:
					headerText.setText("Edit Text");
					thumbImageLayout.setVisibility(View.GONE);
					textLayout.setVisibility(View.VISIBLE);
					drawViewLayout.setVisibility(View.VISIBLE);

					UiConfig.previewBitmap=workBitmap;
					if(stickerView != null)
					{
						// The previous sticker layer is removed, so each entry starts with a new,
						// empty StickerView.
						drawViewLayout.removeAllViews();
						stickerView.destroyDrawingCache();
					}
					stickerView = new StickerView(this);
					stickerView.setDrawingCacheEnabled( true );

					drawViewLayout.addView(stickerView);
					break;
				case 13:
					headerText.setText("Focus");
					thumbImageLayout.setVisibility(View.GONE);
					focusLayout.setVisibility(View.VISIBLE);					
					touchFrame.setVisibility(View.VISIBLE);					
					
					// A snapshot of the canvas without the overlay: the focus overlay blurs
					// it for the background and draws it sharp inside the shape.
					UiConfig.focusSnapshot =captureCanvas();

					// Reset so that a shape from an earlier focus session does not carry over its
					// position.
					ImageTransformer.matrix.reset();
					break;
				case 8:
					headerText.setText("Draw");
					thumbImageLayout.setVisibility(View.GONE);
					drawLayout.setVisibility(View.VISIBLE);
					drawViewLayout.setVisibility(View.VISIBLE);
					if( strokeViews.size() > 0){
						strokeViews.clear();
						drawStrokeLayout.removeAllViews();
					}
					
					if( colorViews.size() > 0)
					{
						colorViews.clear();
						drawColorLayout.removeAllViews();
					}
					
					populateStrokes();
					populateColors();
					
					UiConfig.previewBitmap=workBitmap;

					if(drawView != null)
					{
						drawViewLayout.removeAllViews();
						drawView.destroyDrawingCache();
					}

					// A new draw layer for each entry, so strokes from an earlier session are
					// gone.
					drawView = new DrawView(this, 0);
					drawView.setDrawingCacheEnabled( true );

					drawViewLayout.addView(drawView);
					break;
				}
				return;
			}
		}
		// A missing or non-numeric tag counts as 0.
		int which = 0;
		try
		{
			
			if( v.getTag() == null )
				which = 0;
			else
				which = Integer.parseInt( "" + v.getTag() );
		}
		catch( Exception e ){
			which = 0;
		}
		// The bounds check avoids an out-of-range get when a list is empty. The identity check
		// matters because effect thumbnails and other options carry numeric tags as well.
		if( which < cropRatioViews.size() && v == cropRatioViews.get( which ))
		{
			for(int i = 0; i < cropRatioViews.size(); i++)
			{
				if(which == i)
				{
					ImageTransform.setCropRatio( i, cropView );
					
					// Only the chosen option gets the highlight colour; all the others are
					// cleared.
					cropRatioViews.get(i).setBackgroundColor(Color.parseColor("#44000000"));
				}
				else
					cropRatioViews.get(i).setBackgroundColor(Color.TRANSPARENT);
			}
		}
		if( which <  strokeViews.size() && v == strokeViews.get( which ))
		{
			for(int i = 0; i < strokeViews.size(); i++)
			{
				if(which == i)
				{
					drawView.setStroke(i);
					strokeViews.get(i).setBackgroundColor(Color.parseColor("#44000000"));
				}
				else
					strokeViews.get(i).setBackgroundColor(Color.TRANSPARENT);
			}
		}
		
		if( which < colorViews.size() && v == colorViews.get( which ))
		{
			for(int i = 0; i < colorViews.size(); i++)
			{
				if(which == i)
				{
					drawView.setPaintColor( i );
					colorViews.get(i).setBackgroundColor( Color.parseColor("#44000000") );
				}
				else 
					colorViews.get(i).setBackgroundColor( Color.TRANSPARENT );
			}
		}
		
		if(v.getId() == R.id.btnRotateLeft)
		{

			orientationPending = false;
			
			// Rotating after a flip switches back to the rotate frame showing the current preview,
			// which already contains the flips, and restarts the angles from 0.
			if(flipped)
			{
				rotateFrame.setVisibility(View.VISIBLE);
				flipFrame.setVisibility(View.GONE);
				rotatePreview.setImageBitmap(UiConfig.previewBitmap);
				flipPreview.setImageBitmap(null);
				
				flipped = false;
				
				rotationAngle = 0;
				targetAngle = 90;
			}
			rotationAngle -= 90;
			targetAngle -= 90;
			
   			// Left animates from the old angle to the new one: from 0, the values become -90 and
   			// 0, and the animation runs from 0 to -90.
   			RotateAnimation rotate = new RotateAnimation(targetAngle, rotationAngle, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
   			rotate.setDuration(300);
   			rotate.setFillAfter(true);
   			rotate.setFillEnabled(true);
   			rotatePreview.startAnimation(rotate);
			
			UiConfig.previewBitmap = ImageTransform.rotateBitmap( 2 );
		}
		else if(v.getId() == R.id.btnRotateRight)
		{
			orientationPending = false;
			if(flipped)
			{
				rotateFrame.setVisibility(View.VISIBLE);
				flipFrame.setVisibility(View.GONE);
				rotatePreview.setImageBitmap(UiConfig.previewBitmap);
				flipPreview.setImageBitmap(null);
				
				flipped = false;
				
				rotationAngle = 0;
				targetAngle = 90;
			}		
			
   			RotateAnimation rotate = new RotateAnimation(rotationAngle, targetAngle, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
   			rotate.setDuration(300);
   			rotate.setFillAfter(true);   			
			// The increment comes after the animation is built, so the animation uses the old
			// pair; from 0 and 90 it runs 0 to 90, then the next one runs 90 to 180.
			rotationAngle += 90;
			targetAngle += 90;
   			rotate.setFillEnabled(true);
   			rotatePreview.startAnimation(rotate);

			UiConfig.previewBitmap = ImageTransform.rotateBitmap( 1 );
		}
		else if(v.getId() == R.id.btnFlipHorizantal)
		{
			// Flipping for the first time, or right after a rotation, switches to the flip frame
			// showing the current preview and resets all scales to 1.
			if(!flipped || orientationPending)
			{				

				flipFrame.setVisibility(View.VISIBLE);
				rotateFrame.setVisibility(View.GONE);
				flipPreview.setImageBitmap( UiConfig.previewBitmap );
				rotatePreview.setImageBitmap(null);
				
				orientationPending = false;
				flipped = true;
				
				curScaleX = 1;
				curFlipX = -1;
				curScaleY = 1;
				curFlipY = -1;
			}
			// The swap below toggles the X state between 1 and -1, so repeated flips alternate
			// direction.
			ScaleAnimation flip = new ScaleAnimation(curScaleX, curFlipX, curScaleY, -curFlipY, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
			
   			flip.setDuration(500);
   			flip.setFillAfter(true);   			
   			flip.setFillEnabled(true);
   			flipFrame.startAnimation(flip);
			flipFrame.setSaveEnabled(true);
			float temp = curScaleX;
			curScaleX = curFlipX;
			curFlipX = temp;
			
			// Horizontal flips pass 2 and vertical flips pass 1; left and right rotations likewise
			// pass 2 and 1.
			UiConfig.previewBitmap = rotationHelper.flipBitmap( 2 );
		}
		else if(v.getId() == R.id.btnFlipVertical)
		{
			if(!flipped || orientationPending)
			{				
				flipFrame.setVisibility(View.VISIBLE);
				rotateFrame.setVisibility(View.GONE);
				flipPreview.setImageBitmap( UiConfig.previewBitmap );
				rotatePreview.setImageBitmap(null);
				
				orientationPending = false;
				flipped = true;
				
				curScaleX = 1;
				curFlipX = -1;
				curScaleY = 1;
				curFlipY = -1;
			}
			float temp;
			// The mirror of the horizontal case: X stays at curScaleX because -curFlipX equals it,
			// while Y runs from curScaleY to curFlipY.
			ScaleAnimation flip = new ScaleAnimation(curScaleX, -curFlipX, curScaleY, curFlipY, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
			
   			flip.setDuration(500);	
   			flip.setFillAfter(true);   			
   			flip.setFillEnabled(true);
   			flipFrame.startAnimation(flip);
   			flipFrame.setSaveEnabled(true);
			
			// The vertical flip toggles the Y state.
			temp = curScaleY;
			curScaleY = curFlipY;
			curFlipY = temp;
			
			UiConfig.previewBitmap = rotationHelper.flipBitmap( 1 );
		}
	}

	/**
	 * Order matters: the layout is set first, then the loader, then the extras, then bindViews,
	 * and loadImage runs last once every view it uses is bound.
	 */
	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );

		getWindow().addFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );
		setContentView( R.layout.lay_image_editor );		
		
		if( imageLoader == null )
			initImageLoader();
		
		Intent intent = getIntent();
		imageUri =intent.getStringExtra("imguri");

		outputPath =intent.getStringExtra("output");

		toolbar=(Toolbar) findViewById(R.id.toolbar);
		headerText=(TextView)findViewById(R.id.tvHeader);

		// Colours the status bar on API 21 and above, where setStatusBarColor exists.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.setStatusBarColor(getResources().getColor(R.color.primary_color));
		}

		bindViews();
		headerText.setText("Edit Photo");
		vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		  		
		loadImage();
	}

	@Override
	protected void onDestroy()
	{
		getWindow().clearFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );
		super.onDestroy();
		
		// The UiConfig statics may still point at these bitmaps after the activity ends, so they
		// are recycled here.
		if(workBitmap!=null)
			workBitmap.recycle();
		if(UiConfig.focusSnapshot!=null)
			UiConfig.focusSnapshot.recycle( );
		if(UiConfig.previewBitmap!=null)
			UiConfig.previewBitmap.recycle();
		
		// Clears the caches of the shared loader set up in initImageLoader.
		if( imageLoader != null ){
			imageLoader.clearMemoryCache();
			imageLoader.clearDiskCache();
		}
	}

	@Override
	public void onProgressChanged( SeekBar sb, int progress, boolean fromUser ){
		// Dragging only gives haptic feedback; the effect is computed once the slider is released.
		vibrator.vibrate( vibratePattern, -1 );
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	public void onStartTrackingTouch(SeekBar sb) {
		
	}
	
	@Override
	protected void onStop() {
		getWindow().clearFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );
		super.onStop();
	}
	
	/**
	 * Shows a "Processing..." dialog, runs applyEffect with the slider value from the moment of
	 * release on a background thread, then shows the preview on the UI thread and closes the
	 * dialog.
	 */
	private class AdjustTask extends AsyncTask<Void, Void, Bitmap> 
    {
	
		int progressValue;

        ProgressDialog progressDialog = null;
        public AdjustTask(int progress )
        {
        	progressValue = progress;

        }
        @Override
        protected Bitmap doInBackground(Void... params) {
			applyEffect( progressValue );
            return null;
        }
        @Override
        protected void onPostExecute(final Bitmap result) {

            // At exactly 45 or 55 the else branch shows previewBitmap, which applyEffect has
            // already set to workBitmap, so the image shown is the same either way.
            if( currentMode == 6 ){
            	
            	// From 45 to 55 applyEffect sets the preview back to workBitmap, the unchanged photo.
            	if( progressValue > 45 && progressValue < 55 )
            		photoView.setImageBitmap( workBitmap );
            	else	
            		photoView.setImageBitmap( UiConfig.previewBitmap );
            	
            }
            else
            	photoView.setImageBitmap( UiConfig.previewBitmap );            		
            progressDialog.dismiss();
        }
        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(DalveNor.this);
            progressDialog.setMessage( "Processing..." );
            progressDialog.show();
        }
    }

	@Override
	public void onStopTrackingTouch( SeekBar sb ){
		AdjustTask task = new AdjustTask(sb.getProgress());
		task.execute();
	}

	/**
	 * Forwards gestures to ImageTransformer only once a focus shape exists, then applies the
	 * updated matrix to focusImage. Returning true consumes the gesture so that later move and up
	 * events arrive; returning false on ACTION_DOWN stops the rest of that gesture.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if(shapeOverlay!=null)
		{

			focusImage.setVisibility(View.VISIBLE);

			// Masking out the pointer index lets POINTER_DOWN and POINTER_UP match for any finger.
			switch(event.getAction() & MotionEvent.ACTION_MASK)
			{
			case MotionEvent.ACTION_DOWN:			
				ImageTransformer.onDown(v, event);
				break;
			case MotionEvent.ACTION_UP:
				ImageTransformer.onTouchEnd(v, event);
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				ImageTransformer.onPointerDown(v, event);
				break;
			case MotionEvent.ACTION_MOVE:
				ImageTransformer.onMove(v, event);
				break;
			case MotionEvent.ACTION_POINTER_UP:
				ImageTransformer.onPointerUp(v, event);
				break;
			}			
			focusImage.setImageMatrix(ImageTransformer.matrix);			
			return true;
		}
		
		return false;
	}

}
