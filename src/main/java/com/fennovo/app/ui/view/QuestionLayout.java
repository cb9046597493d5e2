/*
 * Renders an HTML question into a TextView. Empty underline tags become underscores, and each img
 * tag first shows as a placeholder that is later swapped for the downloaded picture. Each setText
 * starts a loader thread with its own Looper, and the handlers mHandler and tHandler trade
 * messages. Message 0 says the loader is ready. A request carries the image index as what and the
 * URL as obj. Replies 1 and 2 carry the drawable or a failure, with the index in arg1. Message 4
 * applies stored drawables. The width read at the first pre-draw scales every image.
 */
package com.fennovo.app.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.SubscriptSpan;
import android.text.style.SuperscriptSpan;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennovo.app.R;
import com.fennovo.app.common.Common;
import com.fennovo.app.handler.CustomHandler;
import com.fennovo.app.ui.CenterImageSpan;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class QuestionLayout extends LinearLayout implements
		ViewTreeObserver.OnPreDrawListener, Runnable {
	TextView tv;

	Context context;

	Matcher matcher;
	Pattern pattern;
	Pattern underline;
	StringBuffer sb;
	SpannableString spstr;
	ImageSpan[] imgSpan;
	SuperscriptSpan[] supScr;
	SubscriptSpan[] subScr;
	SparseArray<String> urls;
	SparseArray<Drawable> drawables;
	Thread tThread;
	CustomHandler<QuestionLayout> mHandler, tHandler;
	int width;
	float density;
	/**
	 * measured means width is known, textPrepared means spstr and imgSpan exist, and threadStarted
	 * means the loader has sent message 0.
	 */
	boolean measured, textPrepared, threadStarted;
RelativeSizeSpan zxsize;
	public QuestionLayout(Context context, AttributeSet attrs, int defStyle){
			super(context, attrs, defStyle);
			density=Common.getScreenDensity(context);
		LayoutInflater.from(context).inflate(R.layout.question_view, this);
		this.context=context;
		zxsize=new RelativeSizeSpan(0.5f);
				tv = (TextView) findViewById(R.id.tv);
				 getViewTreeObserver().addOnPreDrawListener(this);
				// Group 1 captures the src value of an img tag, with or without quotes.
				pattern = Pattern.compile("<img\\s[^<>]*src=['\"]?([^<>\"']*)['\"]?[^<>]*>");
	}

	public QuestionLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public QuestionLayout(Context context) {
		this(context, null, 0);
	}

	@Override
	public boolean onPreDraw() {
		// Runs once: the first pass records the width and unregisters the listener, and returning
		// true lets that frame draw.
		if(!measured){
		width=getWidth();
		getViewTreeObserver().removeOnPreDrawListener(this);
		}
		measured = true;
		return true;
	}

	public void setText(String html) {
		
		getVisibility();
		urls = new SparseArray<String>();
		
		String s = html.replaceAll(
				"<u>\\s*</u>", // 匹配<u></u>之间有任意个空格时替换为下划线
				"＿＿＿＿＿＿＿"); // 显示7个下划线
		// The reply handler is built on the first call and reused by later ones, so its start and
		// end fields are shared scratch space.
		if (mHandler == null) {
			mHandler = new CustomHandler<QuestionLayout>(QuestionLayout.this) {
				int start,end;
				@Override
				public void handleMessage(Message msg) {
					
					super.handleMessage(msg);
					switch (msg.what) {
					case 0:// image thread started, send pending urls
						threadStarted = true;
						// URLs collected before the loader was ready are sent now, each as a
						// message whose what is the image index.
						if (urls != null && urls.size() != 0) {
							for (int i = 0; i < urls.size(); i++) {
								Message
										.obtain(tHandler, urls.keyAt(i),
												urls.valueAt(i))
										.sendToTarget();
							}
						} else {
							// No image to load: the loader ends at once.
							tHandler.getLooper().quit();
						}
						break;
					case 1:// set spans
						if(getVisibility()==VISIBLE){
						Drawable dr = (Drawable) msg.obj;
						// Before the first pre-draw the width is unknown, so the drawable is
						// stored unscaled in drawables as well as being shown.
						if (measured) {
							setProperImageRect(dr);
						}else{
							drawables.append(msg.arg1, dr);
						}
						// The span keeps its text range. Only the span object at that index is
						// replaced, and imgSpan is updated so later messages find the new span.
						start=spstr.getSpanStart(imgSpan[msg.arg1]);
						end=spstr.getSpanEnd(imgSpan[msg.arg1]);
						spstr.removeSpan(imgSpan[msg.arg1]);
						spstr.setSpan(imgSpan[msg.arg1] = new CenterImageSpan((Drawable) msg.obj), start, end,
								Spannable.SPAN_INCLUSIVE_INCLUSIVE);
						tv.setText(spstr);
						}else{
							drawables.append(msg.arg1, (Drawable) msg.obj);
						}
						break;
					case 2:// image load failed
						break;
					case 3:
					case 4:// apply drawables loaded before the text was prepared
						// drawables is created on the loader thread, so it can still be null here.
						// Each stored drawable is scaled and swapped into the span at its index,
						// and the text is then set once.
						if(drawables != null&&drawables.size() != 0&&textPrepared){
							for(int i=0;i<drawables.size();i++){	
										start=spstr.getSpanStart(imgSpan[drawables.keyAt(i)]);
										end=spstr.getSpanEnd(imgSpan[drawables.keyAt(i)]);
										spstr.removeSpan(imgSpan[drawables.keyAt(i)]);
										Drawable dr = drawables
												.valueAt(i);
										setProperImageRect(dr);
										spstr.setSpan(imgSpan[drawables.keyAt(i)]=new CenterImageSpan(dr),
										start, end,
												Spannable.SPAN_INCLUSIVE_INCLUSIVE);
								}							
							tv.setText(spstr);
						}
						break;
					}
					// The loader ends once the result of the last image is back.
					if (msg.what == 1 || msg.what == 2) {
						// Requests are handled in order on one looper, so the reply for the last
						// index arrives last.
						if (imgSpan!= null&&msg.arg1 == imgSpan.length - 1) {
							tHandler.getLooper().quit();
						}
					}
				}
			};
		}
		// Each call starts a new loader thread, whose handler replaces tHandler. The previous
		// loader is ended, so this call's urls wait in urls for the new one.
		if (tHandler != null) {
			tHandler.getLooper().quit();
		}
		threadStarted = false;
		tThread = new Thread(this);
		tThread.start();
		
	
		sb = new StringBuffer();
		matcher = pattern.matcher(s);
		for (int i = 0; matcher.find(); i++) {
			if (threadStarted) {
				Message
						.obtain(tHandler, i, matcher.group(1))
						.sendToTarget();
			} else {
				urls.append(i, matcher.group(1));
			}

			// Each img tag is copied back with a space on either side. The text between tags
			// reaches sb through appendReplacement and appendTail.
			matcher.appendReplacement(sb, " "+matcher.group(0)+" ");
		}

		matcher.appendTail(sb);

		spstr = new SpannableString(Html.fromHtml(sb.toString()));
		imgSpan = spstr.getSpans(0, spstr.length(),
				ImageSpan.class);

		for (int i = 0; i <imgSpan.length ; i++) {	
			int start=spstr.getSpanStart(imgSpan[i]);
			int end=spstr.getSpanEnd(imgSpan[i]);
			spstr.removeSpan(imgSpan[i]);
			// Every image starts as the image_load_fail placeholder, which stays in place when its
			// load fails (message 2).
			spstr.setSpan(imgSpan[i]=new CenterImageSpan(context,R.drawable.image_load_fail), start, end,
					Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		}
		supScr=spstr.getSpans(0, spstr.length(), SuperscriptSpan.class);
		for (int i = 0; i <supScr.length ; i++) {	
		spstr.setSpan(
				zxsize, spstr.getSpanStart(supScr[i]),
				spstr.getSpanEnd(supScr[i]),
				Spannable.SPAN_INCLUSIVE_INCLUSIVE);}
		subScr = spstr.getSpans(0, spstr.length(), SubscriptSpan.class);
		for (int i = 0; i <subScr.length ; i++) {	
			spstr.setSpan(
					zxsize, spstr.getSpanStart(subScr[i]),
					spstr.getSpanEnd(subScr[i]),
					Spannable.SPAN_INCLUSIVE_INCLUSIVE);}
		tv.setText(spstr);
		textPrepared = true;
		mHandler.sendEmptyMessage(4);
	}

	protected void setProperImageRect(Drawable drawable) {
		// Images are drawn at intrinsic size times density times 1.5, capped at the layout width
		// with the aspect ratio kept. With width 600 and density 2, a 300x150 image gives 900 >=
		// 600, so bounds 600x300, while a 100x50 image gives 300x150.
		if(drawable.getIntrinsicWidth() * density*1.5 >= width)
			drawable.setBounds(0, 0, width, drawable.getIntrinsicHeight()*width/drawable.getIntrinsicWidth());
		else 
			drawable.setBounds(0, 0, (int) (drawable.getIntrinsicWidth() * density*1.5),
					(int) (drawable.getIntrinsicHeight() * density*1.5));
	}

	@Override
	public void run() {
		// Looper.prepare must run before the handler is built so that tHandler binds to this
		// thread's queue. Looper.loop then blocks until quit is called.
		Looper.prepare();
		tHandler = new CustomHandler<QuestionLayout>(
				QuestionLayout.this) {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				Drawable d = null;
				InputStream is = null;
				try {
					URL u = new URL((String) msg.obj);
					is = u.openStream();
					// Each request opens its URL and decodes the stream on this thread, one at a
					// time in arrival order.
					d = Drawable.createFromStream(is, null);
					// What 1 carries the loaded drawable and what 2 carries a failure, data that is
					// no image included. arg1 echoes the image index.
					Message.obtain(mHandler, d == null ? 2 : 1, msg.what, 0, d)
					.sendToTarget();
				} catch (MalformedURLException e) {
					Message.obtain(mHandler, 2, msg.what, 0, d)
							.sendToTarget();
					e.printStackTrace();
				} catch (IOException e) {
					Message.obtain(mHandler, 2, msg.what, 0, d)
							.sendToTarget();
					e.printStackTrace();
				} finally {
					if (is != null) {
						try {
							is.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		};
		// drawables is recreated for each loader and assigned before message 0 is sent, so the
		// replies that follow can store into it.
		drawables = new SparseArray<Drawable>();
		
		mHandler.sendEmptyMessage(0);
		Looper.loop();
	}
}
