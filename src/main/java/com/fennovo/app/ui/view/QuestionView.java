/*
 * Lays out a question, given as a JSON array of pieces, in rows that wrap: text, superscript,
 * subscript, underline blanks, png images, gifs and line breaks. Each row is a horizontal
 * LinearLayout, and the rows are stacked inside this vertical view. setData clears the view, opens
 * a first row and hands each piece to a creator method. Each creator measures its piece against
 * mSYWidth, the width still free in the current row, and calls createLL to open a new row when the
 * piece does not fit. The static offline flag and keyPointId choose between reading images from
 * the cache directory and loading them over the network, and online png images need setImageLoader
 * to have been called first.
 */
package com.fennovo.app.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.style.RelativeSizeSpan;
import android.text.style.SubscriptSpan;
import android.text.style.SuperscriptSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.fennovo.app.R;
import com.fennovo.app.common.Common;
import com.fennovo.app.common.Constants;
import com.fennovo.app.task.AsyncLoadImage;
import com.fennovo.app.util.ImageFileCache;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuestionView extends LinearLayout {
	/**
	 * Sizes are in dp, so sup and sub pieces use half of this, 8.
	 */
	private static final int FONTSIZE = 16;
	private LinearLayout ll;

	int paddingLeft;
	int paddingRight;
	// 剩余可用width
	private int mSYWidth;

	/**
	 * These are static, so setOffline changes image loading for every QuestionView in the process,
	 * not just one.
	 */
	private static boolean offline = false;
	private static String keyPointId;

	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	int paddLeft;
	int paddRight;
	private Context context;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private SuperscriptSpan supscr;
	private SubscriptSpan subscr;
	private RelativeSizeSpan rlss;

	/**
	 * Goes up by one on each createLL call over the view's whole life, because setData does not
	 * reset it.
	 */
	int ll_count = 0;

	public QuestionView(Context context) {
		super(context);
		this.context = context;
		createLL(context);
	}

	public QuestionView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		createLL(context);
	}

	public QuestionView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		createLL(context);
	}

	public static void setOffline(boolean offline, String keyPointId) {
		QuestionView.offline = offline;
		QuestionView.keyPointId = keyPointId;
	}

	private void initSpan() {
		subscr = new SubscriptSpan();
		supscr = new SuperscriptSpan();
	}

	/**
	 * Opens a new row and resets the free width. It reads paddingLeft and paddingRight as they are
	 * at that moment, so the rows the constructors open see whatever those fields hold then. For
	 * example, if dp2px(12) gives 36 on a 1080 px screen and both paddings are 0, the row gets
	 * 1080 - 72 = 1008 px.
	 */
	private void createLL(Context context) {
		ll = new LinearLayout(context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		ll.setLayoutParams(params);
		ll.setOrientation(LinearLayout.HORIZONTAL);
		WindowManager wm = (WindowManager) getContext().getSystemService(
				Context.WINDOW_SERVICE);
		// The full display width is used, not this view's measured width, so the wrapping assumes
		// the view spans the screen.
		int mWidgetWidth = wm.getDefaultDisplay().getWidth();
		mSYWidth = mWidgetWidth - Common.dp2px(context, 12.0F) * 2
				- this.paddingLeft - this.paddingRight;
		ll.setGravity(Gravity.CENTER_VERTICAL);
		this.setOrientation(VERTICAL);
		this.addView(ll);
		++ll_count;
	}

	/**
	 * spaceDWidth and spaceZWidth become the padding that createLL subtracts, so they narrow every
	 * row. Unknown types and unknown imgType values are skipped, and an image piece that lacks an
	 * int width or height throws JSONException.
	 */
	public void setData(JSONArray ja, int curIndex, int spaceDWidth,
			int spaceZWidth) throws JSONException {
		paddingLeft = spaceDWidth;
		paddingRight = spaceZWidth;
		// Drops the rows from the previous data so that the new question starts in an empty first
		// row with the full width free.
		removeAllViews();
		createLL(context);
		initSpan();
		for (int i = 0; i < ja.length(); i++) {
			JSONObject jo = ja.getJSONObject(i);
			String type = jo.optString("type");
			if ("text".equals(type)) {
				createTextView(Html.fromHtml(jo.optString("data")), FONTSIZE, 0,
						0, "");
			} else if ("image".equals(type)) {
				String url = jo.optString("data");
				String imageType = jo.optString("imgType");
				if ("png".equals(imageType)) {
					createImageView(url, jo.getInt("width"),
							jo.getInt("height"));
				} else if ("gif".equals(imageType)) {
					createGifView(url, jo.getInt("width"), jo.getInt("height"));
				}
			} else if ("br".equals(type)) {
				createLL(context);
			} else if ("sup".equals(type)) {
				createTextView(Html.fromHtml(jo.optString("data")),
						FONTSIZE / 2, 0, 0, "sup");
			} else if ("sub".equals(type)) {
				createTextView(Html.fromHtml(jo.optString("data")),
						FONTSIZE / 2, 0, 0, "sub");
			} else if ("u".equals(type)) {
				// A "u" piece is drawn as three underscores, a blank for the answer.
				createTextView(Html.fromHtml("___"), FONTSIZE, 0, 0, "");
			}
		}
	}

	private void setSYWidth(int w) {
		mSYWidth = w;
	}

	private int getSYWidth() {
		return mSYWidth;
	}

	/**
	 * Only stores the two values. It is a two-argument overload, separate from the view's own
	 * four-argument setPadding, and row width comes from paddingLeft and paddingRight instead.
	 */
	public void setPadding(int paddLeft, int paddRight) {
		this.paddLeft = paddLeft;
		this.paddRight = paddRight;
	}

	/**
	 * Always measures at 16 dp, whatever font size the TextView gets, so half-size sup and sub
	 * text is measured as if it were full size.
	 */
	private int getTxtWidth(CharSequence str) {
		Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mTextPaint.setColor(Color.WHITE);
		mTextPaint.setTextSize(Common.dp2px(context, 16.0F));

		return (int) mTextPaint.measureText(str, 0, str.length());
	}

	/**
	 * <p>
	 * 执行顺序：创建控件，设置控件，判断控件间距，添加控件
	 * </p>
	 * <p>
	 * 间距针对文字时要判断一个字一个字的控制，针对于图片时要判断一行一行的控制
	 * </p>
	 */
	private void createTextView(CharSequence charseq, int fontSize,
			int paddingTop, int paddingBottom, String flag) {
		int w = getSYWidth();
		TextView tv = new TextView(context);
		tv.setTextSize(Common.dp2sp(context, fontSize));
		tv.setTextColor(Color.BLACK);
		// Every text row is 1.5 × 16 dp high, so the sup and sub gravity below moves small text to
		// the top or bottom of that fixed height.
		LayoutParams layoutParams = new LayoutParams(
				LayoutParams.WRAP_CONTENT, Common.dp2px(context, 16.0F) * 3
						/ 2);
		layoutParams.gravity = Gravity.CENTER_VERTICAL;
		if ("sup".equals(flag)) {
			tv.setGravity(Gravity.TOP);
		} else if ("sub".equals(flag)) {
			tv.setGravity(Gravity.BOTTOM);
		} else {
			tv.setGravity(Gravity.CENTER_VERTICAL);
		}
		tv.setLayoutParams(layoutParams);
		tv.setSingleLine();
		tv.setPadding(0, paddingTop, 0, paddingBottom);
		int txtW = getTxtWidth(charseq);
		int offset = Common.dp2px(context, fontSize);

		// The text is split when placing all of it would leave at most one font size of space. The
		// loop grows the prefix one character at a time and stops at the first prefix that leaves
		// at most offset free. That prefix goes in this row, a new row is opened, and the rest is
		// laid out again by recursion. Example: w = 300, offset = 48 and a text 400 wide give a
		// prefix of the first characters whose width reaches 252. If w is already at most offset,
		// the empty prefix qualifies, so an empty TextView ends the row and all of the text moves
		// down.
		if (w - txtW <= offset) {
			for (int i = 0; i <= charseq.length(); i++) {
				CharSequence temp = charseq.subSequence(0, i);
				if (getSYWidth() - getTxtWidth(temp) <= offset) {
					tv.setText(temp);
					tv.setTextColor(Color.BLACK);
					ll.addView(tv);
					createLL(context);
					CharSequence syStr = charseq.subSequence(i,
							charseq.length());
					createTextView(syStr, fontSize, paddingTop, paddingBottom,
							flag);
					return;
				}
			}
			return;
		} else {
			tv.setText(charseq);
			ll.addView(tv);
			// The whole text fits, so its width is taken off what is left in the row.
			setSYWidth(w - txtW);
		}
	}

	/**
	 * Used only by createGifView. createImageView declares locals with the same names that hide
	 * these fields.
	 */
	int ivW = 0;
	int ivH = 0;

	// 创建gif
	private void createGifView(String url, int w, int h) {
		// The JSON width and height are scaled by screen density.
		float density = Common.getScreenDensity(context);
		ivW = (int) (w * density);
		ivH = (int) (h * density);
		if (offline) {
			Drawable drawable = Drawable.createFromPath(context.getCacheDir()
					.getAbsolutePath()
					.concat("/").concat(keyPointId)
					.concat(url.substring(url.lastIndexOf('/'))));
			final GifView iv = new GifView(context,
					((BitmapDrawable) drawable).getBitmap());
			// If the gif does not fit, it moves to a new row, and if it is wider than a whole row
			// it is scaled down to the row width, keeping its proportions: 1200×600 in a 1000 px
			// row becomes 1000×500.
			if (mSYWidth - ivW < 0) {
				createLL(context);
				if (getSYWidth() < ivW) {
					ivH = ivH * getSYWidth() / ivW;
					ivW = getSYWidth();
				}
			}
			mSYWidth = mSYWidth - ivW;
			iv.setLayoutParams(new LayoutParams(ivW, ivH));
			ll.addView(iv);
		} else {
			// The gif's place and size are taken now, in a frame that the loaded gif fills later.
			final FrameLayout frame = new FrameLayout(context);
			if (mSYWidth - ivW < 0) {
				createLL(context);
				if (getSYWidth() < ivW) {
					ivH = ivH * getSYWidth() / ivW;
					ivW = getSYWidth();
				}
			}
			mSYWidth = mSYWidth - ivW;
			frame.setLayoutParams(new LayoutParams(ivW, ivH));
			ll.addView(frame);
			AsyncLoadImage loadImage = new AsyncLoadImage(context, url);
			loadImage
					.setListener(new AsyncLoadImage.OnBitmapListener() {
						@Override
						public void setBitmap(Bitmap bitmap) {
							final GifView iv = new GifView(context, bitmap);
							frame.addView(iv);
						}
					});
			// The thread pool lets several gifs load in parallel instead of one after another on
			// AsyncTask's default serial executor.
			loadImage.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	private void createImageView(String url, int w, int h) {
		int nw = w;
		int nh = h;
		// For subject ids "30" and "31" the image is shrunk to a quarter before density is
		// applied: 400×200 becomes 100×50. SUBJECTID is checked first, then OFFSUBJECTID.
		if(Constants.SUBJECTID.equals("30") || Constants.SUBJECTID.equals("31")){
			nw = w / 4;
			nh = h / 4;
		} else if(Constants.OFFSUBJECTID.equals("30") || Constants.OFFSUBJECTID.equals("31")){
			nw = w / 4;
			nh = h / 4;
		}
		ImageView iv = new ImageView(context);
		float density = Common.getScreenDensity(context);
		int ivW = (int) (nw * density);
		int ivH = (int) (nh * density);
		if (offline) {
			Drawable drawable = Drawable.createFromPath(context.getCacheDir()
					.getAbsolutePath()
					.concat("/").concat(keyPointId)
					.concat(url.substring(url.lastIndexOf('/'))));
			// Offline, the quarter-size drawable bounds depend only on OFFSUBJECTID.
			if(Constants.OFFSUBJECTID.equals("30") || Constants.OFFSUBJECTID.equals("31")){
				drawable.setBounds(0, 0, drawable.getIntrinsicWidth()/4, drawable.getIntrinsicHeight()/4);
			} else {
				drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			}
			iv.setImageDrawable(drawable);
		} else {
			// The loader fills the ImageView later. Its size is set below right away, so the space
			// is kept now.
			imageLoader.displayImage(url, iv, options, animateFirstListener);
		}
		// Same wrapping and scale-down rule as createGifView, applied here to the local sizes.
		if (mSYWidth - ivW < 0) {
			createLL(context);
			if (getSYWidth() < ivW) {
				ivH = ivH * getSYWidth() / ivW;
				ivW = getSYWidth();
			}
		}
		mSYWidth = mSYWidth - ivW;
		iv.setLayoutParams(new LayoutParams(ivW, ivH));
		ll.addView(iv);
	}

	public ImageLoader getImageLoader() {
		return imageLoader;
	}

	public void setImageLoader(ImageLoader imageLoader) {
		// The stub, empty-uri and failure cases all show the same placeholder, and loaded images
		// are cached in memory and on disk.
		options = new DisplayImageOptions.Builder().showStubImage(R.drawable.yjf_hcbg)
				.showImageForEmptyUri(R.drawable.yjf_hcbg).showImageOnFail(R.drawable.yjf_hcbg)
				.cacheInMemory(true).cacheOnDisc(true).build();
		this.imageLoader = imageLoader;
	}

	/**
	 * Meant to be run off the main thread. It reads the bitmap from ImageFileCache and posts it to
	 * the handler, which sets it on iv. The no-argument Handler binds to the Looper of the thread
	 * that builds the getter, so it must be built on the UI thread.
	 */
	public class URLImageGetter implements Runnable {
		ImageView iv;
		String source;

		public URLImageGetter(ImageView iv, String source) {
			this.iv = iv;
			this.source = source;
		}

		@SuppressLint("HandlerLeak")
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Only messages with what 3, the value run() sends, set the image; every other
				// message is ignored.
				switch (msg.what) {
				case 3:
					Bitmap bm = (Bitmap) msg.obj;
					Drawable drawable = new BitmapDrawable(context
							.getResources(), bm);
					drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
							drawable.getIntrinsicHeight());
					iv.setImageDrawable(drawable);
					break;
				default:
					break;
				}
			}

		};

		@Override
		public void run() {
			ImageFileCache ifc = new ImageFileCache();
			Bitmap bm = ifc.getBitmap(source);
			Message msg = new Message();
			msg.obj = bm;
			msg.what = 3;
			handler.sendMessage(msg);
		}

	}

	/**
	 * Records each image uri the first time it finishes loading with a non-null bitmap. The list
	 * is static, so all listeners share it.
	 */
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {
		// 用于存储已经显示过的图片
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		/**
		 * 图片加载完成时回调，记录首次显示的图片
		 */
		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					// 保存已经渲染过的图片
					displayedImages.add(imageUri);
				}
			}
		}
	}

}
