/*
 * Runs a photo-editing screen. onCreate loads either a camera file, rotated by its EXIF angle, or
 * a gallery Uri. It scales the photo to a size chosen from the screen width and hands it to the
 * PhotoEditionView2 pev2, which holds the working photo. Each tool (text, mosaic, filter, frame,
 * pendant) hides editbottom, shows its own top bar and gallery, and works on pev2. topListener's
 * confirm branches bake the result in by reloading pev2.getPhoto(640), while its cancel branches
 * clear overlays or reload oldPhoto. Text overlays are rendered by getTextBitmap from the shared
 * fields textBg, inputtext, nowcolor and font_now, and filters run on a FilterBitmap thread that
 * posts its bitmap through the Handler h.
 */
package com.peldetro.imagetexts;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.Toast;

import com.solsano.edit.PendantParser;
import com.solsano.edit.PhotoEditionView2;
import com.solsano.online.MyTabHostFive;
import com.umeng.analytics.MobclickAgent;

import imageUtil.CallBackable;
import imageUtil.ComicFilter;
import imageUtil.ImageUtil;
import imageUtil.LomoFilter;
import imageUtil.SoftGlowFilter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Vector;

/**
 * Implements CallBackable so that FilterBitmap threads can report back through callback, which
 * only dismisses the progress dialog.
 */
@SuppressLint("ResourceAsColor")
public class MainActivity extends Activity implements CallBackable {

	/**
	 * 底部栏中的ImageView
	 */
	ImageView canceltext, confirmmosic, cancelmosic, frame,
			drawText, solsanoPen, addfilter, confrimtext, confirmframe,
			cancelframe, photoframe, addpendant, confirmfilter, cancelfilter,
			confirmpendant, cancelpendant, save, changetomosic, changetoeraser,
			scolor, sfont, ssytle;
	/**
	 * 特效选择的图片列表，颜色和字体选择的列表
	 */
	int[] styles, frames, frames_small, colors, pendants, colorsimg;
	/**
	 * 顶部栏
	 */
	RelativeLayout mosictop, texttop, frametop, filtertop, pendanttop;
	/**
	 * Shown while text is being edited: drawText, enterText and cancelInput make it visible, and
	 * the text confirm and cancel branches hide it again.
	 */
	LinearLayout bottombar;
	/**
	 * 带有文本框和确定按钮的底部栏
	 */
	LinearLayout inputrel;
	/**
	 * Read only when enterText is clicked, when its content becomes inputtext; it is also handed
	 * to pev2 in initiateView2.
	 */
	EditText edittext;
	Button enterText, cancelInput;
	/**
	 * 编辑栏，此bar下面是背景图
	 */
	LinearLayout editbottom;
	/**
	 * Holds the color grid, font gallery and style gallery; hidegallery makes it visible on every
	 * call, and the text confirm and cancel branches hide it.
	 */
	RelativeLayout bottomgallery;
	GridView colorGrid, fontgallery;
	RelativeLayout bottomlayout;
	LinearLayout mosicbottom;
	/**
	 * fontgrid is the font picker even though it is a Gallery; each of the other galleries backs
	 * one tool's choices.
	 */
	Gallery stylegallery, filtergallery, frameGallery, fontgrid, pendantgallery;
	/** 手机信息 */
	DisplayMetrics metrics;
	/** 文本框输入的文本 */
	String inputtext = "点击编辑框输入文字";
	/** 文本特效背景图片的id */
	int textBg;
	/** 颜色栏显示状态的开关 */
	int flagcolor = 0;
	/** 特效栏显示状态的开关 */
	int flagstyle = 0;
	/** 字体栏显示状态的开关 */
	int flagfont = 0;
	/** 文字图片 */
	Bitmap bitmap;
	/**
	 * Restore point and filter source. addfilter and solsanoPen replace it with
	 * pev2.getPhoto(640), cancelfilter and cancelmosic reload it, and FilterBitmap filters it.
	 */
	Bitmap oldPhoto;
	/** adapter */
	FontAdapter fa;
	PendantAdapter pa;

	/** seekbar */
	SeekBar seek;

	/**
	 * Screen size in pixels, read once in onCreate.
	 */
	int height;
	int width;
	/** 键盘 */
	InputMethodManager inputMethodManager;

	/*
	 * 
	 * 放大图相关的属性
	 */
	private PhotoEditionView2 pev2;

	/**
	 * Scale factor relative to a 320-pixel-wide screen, used to size the 100-unit strip that view
	 * fitting subtracts from the screen height.
	 */
	private float adjust;
	private String[] localFont;
	/** 本地路径下的字体 icon */
	private String[] sdFontsbg;
	/** 本地路径下的挂件 icon */
	private String[] sdPendants;
	/** 本地文件store path */
	String sdpath;
	/**
	 * Directory of the .ttf files, set by getSdfonts together with fontbgpath; a font icon's name
	 * with its last four characters replaced by .ttf names the matching font file here.
	 */
	String fontpath;
	String fontbgpath;

	/**
	 * Owned by initOriginalPhotoTest, which recycles the previous bitmap before storing the new
	 * one.
	 */
	private Bitmap originalPhoto;
	/*
	 * 拍照相关的属性
	 */

	/** 图片的角度 */
	int photo_Angle;
	/**
	 * Scaled photo handed to pev2; its size also becomes bgwidth and bgheight, which frames are
	 * stretched to.
	 */
	private Bitmap phototest;
	/** 加框相关的属性 */
	Bitmap frameBitmap;
	/**
	 * 背景图的宽和高
	 */
	private int bgheight, bgwidth;
	/**
	 * 放大图宽和框的宽
	 */
	private int viewWidth, viewHeight, frameSize;

	/** 字体选择 */
	Typeface font_haibao, font_now, font_katong;

	/**
	 * saveexample sets this first to the save directory and then appends the file name; the save
	 * click checks that the result names an existing file.
	 */
	private String imgurl;

	/**
	 * The intent extras must be present: "way" picks the source, "filename" is the camera path and
	 * "imageurl" the gallery Uri. The order matters: loading the photo sets Util's photo size and
	 * viewWidth, viewHeight and frameSize, and findview must run before initiateView2, which
	 * passes colorGrid and the other bottom views to pev2.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		width = getWindowManager().getDefaultDisplay().getWidth();
		height = getWindowManager().getDefaultDisplay().getHeight();
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Example: a 720-pixel-wide screen gives 720 / 320 = 2.25, so the reserved 100 * adjust
		// strip becomes 225 pixels.
		adjust = metrics.widthPixels / 320f;

		Display display = getWindowManager().getDefaultDisplay();
		// Util's static screen size is read by the size tables below and by colorGrid's column
		// count.
		Util.Swidth = display.getWidth();
		Util.Sheight = display.getHeight();
		// 如果是拍照传进来的是图片的路径，如果是图库传进来是图片的uri
		String filename = this.getIntent().getExtras().getString("filename");
		String way = this.getIntent().getExtras().getString("way");
		System.out.println("way" + way);
		// "take" means a camera file path; any other value is treated as a gallery pick whose Uri
		// is in the imageurl extra.
		if (way.equals("take")) {
			// The angle has to be read first, because initOriginalPhotoTest rotates by
			// photo_Angle.
			photo_Angle = readPictureDegree(filename);
			phototest = initOriginalPhotoTest(filename, metrics);
			Util.Pwidth = phototest.getWidth();
			Util.Pheight = phototest.getHeight();
		} else {
			Uri u = Uri.parse(getIntent().getExtras().getString("imageurl"));
			System.out.println(u);
			ContentResolver cr = this.getContentResolver();

			try {
				// 选择图片的文件
				Bitmap choosephoto = MediaStore.Images.Media.getBitmap(cr, u);
				int sizew, sizeh;
				// The target width steps with screen width: 720 gives 600, 480 gives 400, 1080
				// gives 850, and anything else gives 320. Widths of exactly 700 or 1000 match no
				// range, so they also get 320.
				if (Util.Swidth > 700 && Util.Swidth < 1000) {
					sizew = 600;
				} else if (Util.Swidth < 700 && Util.Swidth > 450) {
					sizew = 400;
				} else if (Util.Swidth > 1000) {
					sizew = 850;
				} else {
					sizew = 320;
				}
				// Example: sizew 600 gives sizeh 800.
				sizeh = sizew * 4 / 3;
				float scaleWidth = ((float) sizew / choosephoto.getWidth());
				float scaleHeight = ((float) sizeh / choosephoto.getHeight());
				System.out.println("sw+" + scaleWidth + "sh" + scaleHeight);
				Matrix matrix = new Matrix();
				// Both axes use scaleWidth, so the result keeps the source aspect ratio at width
				// sizew; scaleHeight is only printed. Example: a 1200×1600 pick with sizew 600
				// scales by 0.5 to 600×800.
				matrix.postScale(scaleWidth, scaleWidth);
				phototest = Bitmap.createBitmap(choosephoto, 0, 0,
						choosephoto.getWidth(), choosephoto.getHeight(), matrix,
						true);
				Util.Pwidth = phototest.getWidth();
				Util.Pheight = phototest.getHeight();
				// Fits the photo on screen by taking the smaller of the width ratio and the ratio
				// of the height minus 100 * adjust. Example: a 720×1280 screen with adjust 2.25
				// and a 600×800 photo gives min(1.2, 1055 / 800 ≈ 1.32) = 1.2, so the view is
				// 720×960 and frameSize is min(720, 1055) = 720.
				float scale = Math.min((float) metrics.widthPixels
						/ phototest.getWidth(),
						((float) metrics.heightPixels - 100 * adjust)
								/ phototest.getHeight());
				viewWidth = (int) (scale * phototest.getWidth());
				viewHeight = (int) (scale * phototest.getHeight());
				frameSize = (int) Math.min(metrics.widthPixels,
						metrics.heightPixels - 100 * adjust);
				if (choosephoto != null && !choosephoto.isRecycled()) {
					choosephoto.recycle();
				}
				System.out.println("phototestw" + phototest.getWidth());
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// A picture that cannot be opened or decoded leaves nothing to edit.
			if (phototest == null) {
				Toast.makeText(this, "出错", Toast.LENGTH_SHORT).show();
				finish();
				return;
			}
		}
		findview();
		initiateView2();
		// 背景图的宽和高
		bgheight = phototest.getHeight();
		bgwidth = phototest.getWidth();
		pev2.loadOriginalPhoto(phototest, false);
		pev2.bgmove = false;
		// 其他属性初始化
		initview();
		// 特效的原始图
		oldPhoto = smallbitmap(pev2.getPhoto(640));
		// initview attaches listeners that call pev2, so it runs after pev2 is initiated. The
		// first oldPhoto is a 140×140 copy that addfilter and solsanoPen replace before use.
		lvjings = getlvjing();
		// 特效列表的初始化
		filtergallery.setAdapter(new FilterImageAdapter(this, lvjings));

		// A filter click shows this dialog, and callback dismisses it after the filter thread has
		// posted its result.
		pd = new ProgressDialog(this);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.setMessage("正在处理中,请稍后");
		pd.setCanceledOnTouchOutside(false);

	}

	/**
	 * The tags set here are the exact strings topListener's onClick compares against, so changing
	 * a tag without changing that method disconnects its button.
	 */
	public void findview() {
		scolor = (ImageView) findViewById(R.id.scolor);
		sfont = (ImageView) findViewById(R.id.sfont);
		ssytle = (ImageView) findViewById(R.id.sstyle);
		stylegallery = (Gallery) findViewById(R.id.stylegallery);
		fontgrid = (Gallery) findViewById(R.id.fontrgrid);
		colorGrid = (GridView) findViewById(R.id.colorgrid);
		bottomlayout = (RelativeLayout) findViewById(R.id.bottomlayout);
		bottombar = (LinearLayout) findViewById(R.id.bottombar);
		inputrel = (LinearLayout) findViewById(R.id.input_layout);
		enterText = (Button) findViewById(R.id.entertext);
		cancelInput = (Button) findViewById(R.id.cancelInput);
		edittext = (EditText) findViewById(R.id.inputtext);
		editbottom = (LinearLayout) findViewById(R.id.editbottom);
		solsanoPen = (ImageView) findViewById(R.id.mosicpen);
		addfilter = (ImageView) findViewById(R.id.addfilter);

		save = (ImageView) findViewById(R.id.save);
		drawText = (ImageView) findViewById(R.id.drawtext);

		frame = (ImageView) findViewById(R.id.frame);
		addpendant = (ImageView) findViewById(R.id.addpendant);

		frameGallery = (Gallery) findViewById(R.id.framegallery);
		filtergallery = (Gallery) findViewById(R.id.filtergallery);
		pendantgallery = (Gallery) findViewById(R.id.pendantgallery);

		photoframe = (ImageView) findViewById(R.id.photoframe);

		frametop = (RelativeLayout) findViewById(R.id.frametop);
		confirmframe = (ImageView) findViewById(R.id.confirmframe);
		confirmframe.setTag("confirmframe");
		cancelframe = (ImageView) findViewById(R.id.cancelframe);
		cancelframe.setTag("cancelframe");
		mosictop = (RelativeLayout) findViewById(R.id.mosictop);
		confirmmosic = (ImageView) findViewById(R.id.confirmmoisc);
		confirmmosic.setTag("confirmmosic");
		cancelmosic = (ImageView) findViewById(R.id.cancelmoisc);
		cancelmosic.setTag("cancelmosic");
		texttop = (RelativeLayout) findViewById(R.id.texttop);
		filtertop = (RelativeLayout) findViewById(R.id.filtertop);
		confrimtext = (ImageView) findViewById(R.id.confirmtext);
		confrimtext.setTag("confirmtext");
		canceltext = (ImageView) findViewById(R.id.canceltext);
		canceltext.setTag("canceltext");
		confirmfilter = (ImageView) findViewById(R.id.confirmfilter);
		confirmfilter.setTag("confirmfilter");
		cancelfilter = (ImageView) findViewById(R.id.cancelfilter);
		cancelfilter.setTag("cancelfilter");
		pendanttop = (RelativeLayout) findViewById(R.id.pendanttop);
		confirmpendant = (ImageView) findViewById(R.id.confirmpendant);
		confirmpendant.setTag("confirmpendant");
		cancelpendant = (ImageView) findViewById(R.id.cancelpendant);
		cancelpendant.setTag("cancelpendant");

		bottomgallery = (RelativeLayout) findViewById(R.id.bottomgallery);
		mosicbottom = (LinearLayout) findViewById(R.id.mosicbotton);
		changetoeraser = (ImageView) findViewById(R.id.changetoeraser);
		changetoeraser.setTag("changetoeraser");
		changetomosic = (ImageView) findViewById(R.id.changetomosic);
		changetomosic.setTag("changetomosic");
		seek = (SeekBar) findViewById(R.id.mosicseek);

	}

	/**
	 * Fills the resource arrays, sets the adapters and attaches every listener. colorGrid,
	 * fontgrid and the other views must already be found, and the listeners call pev2.
	 */
	public void initview() {
		System.out.println("aaaaaaaa");
		// Default text state, the first style background in black; rollBackText restores the same
		// values.
		textBg = R.drawable.d0;
		nowcolor = getResources().getColor(R.color.black);
		// The style click handler indexes this array directly with the gallery position.
		styles = new int[] { R.drawable.d0, R.drawable.d1, R.drawable.d2,
				R.drawable.d3, R.drawable.d4, R.drawable.d5, R.drawable.d6,
				R.drawable.d7, R.drawable.d8, R.drawable.d9, R.drawable.d10,
				R.drawable.d10, R.drawable.d11, R.drawable.d12, R.drawable.d13,

		};

		// Full-size frames parallel to frames_small: the position picked from the small thumbnails
		// selects the same index here.
		frames = new int[] { R.drawable.n1, R.drawable.n2, R.drawable.n3,
				R.drawable.n4, R.drawable.n5, R.drawable.n6, R.drawable.n7,
				R.drawable.n8, };
		// 边框框的缩小图片
		frames_small = new int[] { R.drawable.nn1, R.drawable.nn2,
				R.drawable.nn3, R.drawable.nn4, R.drawable.nn5,
				R.drawable.nn6, R.drawable.nn7, R.drawable.nn8, };
		colors = new int[] { R.color.blue, R.color.red, R.color.green,
				R.color.yellow, R.color.white, R.color.black, R.color.purple,
				R.color.pink, R.color.beige, R.color.violet, R.color.silver,
				R.color.peru, R.color.sienna, R.color.palegreen,
				R.color.darkseagreen, R.color.gray, R.color.chartreuse,
				R.color.indigo, R.color.royalblue, R.color.cyan, R.color.teal

		};
		colorGrid.setAdapter(new ColorAdapter(this, colors));
		// Columns from screen width: 720 gives 720 / 100 - 1 = 6.
		colorGrid.setNumColumns(Util.Swidth / 100 - 1);
		pendants = new int[] { R.drawable.p1, R.drawable.p2, R.drawable.p3,
				R.drawable.p4, R.drawable.p5, R.drawable.p6, R.drawable.p7,
				R.drawable.p8, R.drawable.p9, R.drawable.p10, R.drawable.p11,
				R.drawable.p12, R.drawable.p13, R.drawable.p14,
				R.drawable.p15, R.drawable.p16, R.drawable.p17, R.drawable.p18,
				R.drawable.p19, R.drawable.p20

		};
		// 本地路径下的挂件
		sdPendants = getSdPendants();
		// 设置底部栏Gallery的adapter
		stylegallery.setAdapter(new ImageAdapter(this, styles));
		frameGallery.setAdapter(new ImageAdapter(this, frames_small));
		// The pendant click handler assumes the SD pendant files come first and the built-in
		// pendants after them.
		pendantgallery.setAdapter(new PendantAdapter(this, pendants,
				sdPendants, sdpath));
		filtergallery.setUnselectedAlpha(0.5f);
		filtergallery.setClickable(false);
		// 边框 Gallery
		frameGallery.setUnselectedAlpha(0.5f);
		// 特效Gallery
		stylegallery.setUnselectedAlpha(0.5f);
		// 字体的gallery
		fontgrid.setUnselectedAlpha(0.5f);

		// Loaded once from assets; the font click handler chooses among these two and
		// Typeface.DEFAULT.
		font_katong = Typeface.createFromAsset(getAssets(), "katong.ttf");
		font_haibao = Typeface.createFromAsset(getAssets(), "haibao.TTF");
		font_now = Typeface.DEFAULT;
		// 字体大图标
		sdFontsbg = getSdfonts();

		fa = new FontAdapter(this, sdFontsbg, fontbgpath);
		fontgrid.setAdapter(fa);

		// 点击特效按钮时
		ssytle.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				hidegallery("style");
				stylegallery.setSelection(2);
			}
		});
		System.out.println(ssytle.isFocusable());
		// 点击字体按钮时
		sfont.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Rescans the font directory and rebuilds the adapter on every open, so files
				// added since the last scan are listed.
				sdFontsbg = getSdfonts();
				fa = new FontAdapter(MainActivity.this, sdFontsbg, fontbgpath);
				fontgrid.setAdapter(fa);
				hidegallery("font");
				fontgrid.setSelection(1);
			}
		});
		scolor.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				System.out.println("abc");
				hidegallery("color");
			}
		});
		// Each picker change re-renders the whole text bitmap from textBg, inputtext, nowcolor and
		// font_now and swaps it into pev2's current pendant. An empty inputtext is first reset to
		// the prompt so there is always something to draw.
		stylegallery.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int pos,
					long id) {
				textBg = styles[pos];
				if (inputtext.length() == 0) {
					inputtext = "点击编辑框输入文字";
				}
				bitmap = getTextBitmap(textBg, inputtext, nowcolor);
				pev2.changePendant(bitmap);
			}
		});
		colorGrid.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int pos,
					long id) {
				nowcolor = getResources().getColor(colors[pos]);
				if (inputtext.length() == 0) {
					inputtext = "点击编辑框输入文字";
				}
				bitmap = getTextBitmap(textBg, inputtext, nowcolor);
				pev2.changePendant(bitmap);

			}
		});

		fontgrid.setSelection(2);

		fontgrid.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int pos,
					long id) {
				// With no SD font list, positions 0 to 2 are the default, katong and haibao fonts,
				// and position 3 hides the picker and opens MyTabHostFive.
				if (sdFontsbg == null) {
					switch (pos) {
					case 0:
						font_now = Typeface.DEFAULT;
						break;
					case 1:
						font_now = font_katong;
						break;
					case 2:
						font_now = font_haibao;
						break;
					case 3:
						fontgrid.setVisibility(View.GONE);
						Intent i = new Intent(MainActivity.this,
								MyTabHostFive.class);
						startActivity(i);
						break;
					}
				} else {
					// Positions below the SD count load a font from a file, using the icon name
					// minus its last four characters plus .ttf; for example, icon abc.png loads
					// fontpath/abc.ttf. The built-in fonts and the download entry follow at count,
					// count + 1, count + 2 and count + 3.
					if (pos < sdFontsbg.length) {
						System.out.println("fontpath" + fontpath
								+ "/"
								+ sdFontsbg[pos].substring(0,
										sdFontsbg[pos].length() - 4) + ".ttf");
						font_now = Typeface.createFromFile(fontpath
								+ "/"
								+ sdFontsbg[pos].substring(0,
										sdFontsbg[pos].length() - 4) + ".ttf");

					} else if (pos == sdFontsbg.length) {
						font_now = Typeface.DEFAULT;
					} else if (pos == sdFontsbg.length + 1) {
						font_now = font_katong;
					} else if (pos == sdFontsbg.length + 2) {
						font_now = font_haibao;
					} else if (pos == sdFontsbg.length + 3) {
						fontgrid.setVisibility(View.GONE);
						Intent i = new Intent(MainActivity.this,
								MyTabHostFive.class);
						startActivity(i);
					}
				}
				// Runs after every pick, including the download entry, which leaves font_now
				// unchanged but still re-renders.
				if (inputtext.length() == 0) {
					inputtext = "点击编辑框输入文字";
				}
				bitmap = getTextBitmap(textBg, inputtext, nowcolor);
				pev2.changePendant(bitmap);
			}
		});

		enterText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// An empty entry is replaced by the prompt text, which confirmtext later treats as
				// no text at all.
				inputtext = edittext.getText().toString();
				if (inputtext.length() == 0) {
					inputtext = "点击编辑框输入文字";
				}
				bitmap = getTextBitmap(textBg, inputtext, nowcolor);
				inputrel.setVisibility(View.GONE);
				inputMethodManager.hideSoftInputFromWindow(
						edittext.getWindowToken(), 0);
				pev2.changePendant(bitmap);
				bottombar.setVisibility(View.VISIBLE);
				bottomgallery.setVisibility(View.VISIBLE);
			}
		});
		cancelInput.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				inputrel.setVisibility(View.GONE);
				inputMethodManager.hideSoftInputFromWindow(
						edittext.getWindowToken(), 0);
				bottombar.setVisibility(View.VISIBLE);
				bottomgallery.setVisibility(View.VISIBLE);
			}

		});
		// Starts text mode: adds a new overlay under key "1" rendered on d0 with the current text
		// and color, and sets pev2.iftext, which the text confirm and cancel branches clear again.
		drawText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				editbottom.setVisibility(View.GONE);
				bottombar.setVisibility(View.VISIBLE);
				bitmap = getTextBitmap(R.drawable.d0, inputtext, nowcolor);
				pev2.addPendant("1", bitmap);
				pev2.iftext = true;
				texttop.setVisibility(View.VISIBLE);
			}
		});

		solsanoPen.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Snapshot taken before any painting; cancelmosic reloads it to discard the
				// strokes.
				oldPhoto = pev2.getPhoto(640);
				Toast.makeText(MainActivity.this, "手指在照片上轻轻涂抹便可生成邪恶的马赛克",
						Toast.LENGTH_SHORT).show();
				pev2.saveNoSolsanoPhoto();
				pev2.addSolsano();
				mosictop.setVisibility(View.VISIBLE);
				editbottom.setVisibility(View.GONE);
				mosicbottom.setVisibility(View.VISIBLE);
				// Starts at radius 61. The seek listener sends progress + 41, so a progress of 0
				// requests radius 41.
				seek.setProgress(pev2.changeSolsanoRadius(61));
				changetomosic.setImageResource(R.drawable.huabi1);
				changetoeraser.setImageResource(R.drawable.xiangpi);
			}
		});
		// 保存图片并进入分享页
		save.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Saves the 640 rendering. saveexample only prints write errors, so the isFile
				// check is what stops a failed save from reaching the share screen.
				saveexample(pev2.getPhoto(640));
				if (!new File(imgurl).isFile()) {
					Toast.makeText(MainActivity.this, "出错", Toast.LENGTH_SHORT).show();
					return;
				}
				System.out.println("到了保存这一步啊");
				Intent i = new Intent();
				i.putExtra("imgurl", imgurl);
				i.setClass(MainActivity.this, shareActivity.class);
				startActivity(i);
				MainActivity.this.finish();
				System.exit(0);
			}
		});
		// Shows the frame gallery and its top bar; a picked frame is only previewed in photoframe
		// until confirmframe draws it onto the photo.
		frame.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				frameGallery.setVisibility(View.VISIBLE);

				filtergallery.setVisibility(View.GONE);
				frameGallery.setSelection(2);
				editbottom.setVisibility(View.GONE);
				frametop.setVisibility(View.VISIBLE);
			}
		});
		// Snapshot that every filter pick starts from and that cancelfilter restores, so repeated
		// picks do not stack filters.
		addfilter.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				oldPhoto = pev2.getPhoto(640);
				frameGallery.setVisibility(View.GONE);
				filtergallery.setVisibility(View.VISIBLE);
				filtergallery.setSelection(2);
				editbottom.setVisibility(View.GONE);
				filtertop.setVisibility(View.VISIBLE);
			}

		});
		addpendant.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				pendantgallery.setVisibility(View.VISIBLE);
				pendantgallery.setSelection(3);
				pendanttop.setVisibility(View.VISIBLE);
				editbottom.setVisibility(View.GONE);
			}

		});
		// Decodes the full-size frame and stretches it to the photo size; frameBitmap keeps it
		// until confirmframe draws it or another pick replaces it.
		frameGallery.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int pos,
					long id) {
				photoframe.setVisibility(View.VISIBLE);
				frameBitmap = createFrameBitmap(BitmapFactory.decodeResource(
						getResources(), frames[pos]));
				photoframe.setImageBitmap(frameBitmap);
			}
		});
		// Shows the spinner and filters off the UI thread; the bitmap comes back through h, and
		// callback dismisses the spinner.
		filtergallery.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View v, final int pos,
					long id) {
				pd.show();
				new FilterBitmap(MainActivity.this, pos).start();

			}
		});
		pendantgallery.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int pos,
					long id) {
				Bitmap pendantbit;

				// Example: with 3 SD files, position 2 loads the third file and position 3 maps to
				// pendants[0].
				if (sdPendants != null) {
					if (pos < sdPendants.length) {
						pendantbit = (BitmapFactory.decodeFile(sdpath + "/"
								+ sdPendants[pos]));
					} else {
						pendantbit = BitmapFactory.decodeResource(
								getResources(), pendants[pos
										- sdPendants.length]);
					}
				} else {
					pendantbit = BitmapFactory.decodeResource(getResources(),
							pendants[pos]);
				}
				pev2.addPendant("1", pendantbit);
			}
		});
		seek.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				pev2.changeSolsanoRadius(progress + 41);
			}
		});

		// All confirm, cancel and brush-switch buttons share topListener, which dispatches on the
		// view's tag.
		changetomosic.setOnClickListener(new topListener());

		changetoeraser.setOnClickListener(new topListener());

		confirmframe.setOnClickListener(new topListener());

		cancelframe.setOnClickListener(new topListener());

		confirmmosic.setOnClickListener(new topListener());

		cancelmosic.setOnClickListener(new topListener());

		confrimtext.setOnClickListener(new topListener());

		canceltext.setOnClickListener(new topListener());

		confirmfilter.setOnClickListener(new topListener());

		cancelfilter.setOnClickListener(new topListener());

		confirmpendant.setOnClickListener(new topListener());

		cancelpendant.setOnClickListener(new topListener());

	}

	// handler
	Handler h = new Handler() {
		// h is created while the activity is constructed on the main thread, so this runs there,
		// and the worker's bitmap is loaded into pev2 on the UI thread.
		@Override
		public void handleMessage(android.os.Message msg) {
			System.out.println("过来了");
			pev2.loadOriginalPhoto2((Bitmap) msg.obj);
		};
	};

	/**
	 * Passes the view sizes computed while loading, the pendant data parsed under "pendant", and
	 * several bottom views to pev2, so loading and findview must both come first.
	 */
	private void initiateView2() {
		Bitmap deletePendant = BitmapFactory.decodeResource(getResources(),
				R.drawable.deletependant);
		PendantParser pendantparser = new PendantParser(this, "pendant");
		pev2 = (PhotoEditionView2) findViewById(R.id.pev2);
		System.out.println("View" + viewWidth);
		pev2.initiate(viewWidth, viewHeight, frameSize, adjust,
				pendantparser.getIdPendant(), deletePendant, colorGrid,
				inputrel, edittext, bottombar, bottomgallery, this);

	}

	/**
	 * Each picker has its own toggle flag: the first call with a name shows that picker and hides
	 * the other two, and the next call with the same name hides all three. "color" is matched with
	 * endsWith, "font" with equals, and any other name toggles the style gallery. Because the
	 * flags are independent, after colors are shown a style click shows styles, and a later color
	 * click hides everything and resets flagcolor.
	 */
	public void hidegallery(String galleryname) {
		bottomgallery.setVisibility(View.VISIBLE);
		if (galleryname.endsWith("color")) {
			switch (flagcolor) {

			case 0:
				colorGrid.setVisibility(View.VISIBLE);
				fontgrid.setVisibility(View.GONE);
				stylegallery.setVisibility(View.GONE);
				flagcolor = 1;
				break;

			case 1:
				colorGrid.setVisibility(View.GONE);
				fontgrid.setVisibility(View.GONE);
				stylegallery.setVisibility(View.GONE);
				flagcolor = 0;
				break;
			}
		} else if (galleryname.equals("font")) {
			switch (flagfont) {

			case 0:
				colorGrid.setVisibility(View.GONE);
				fontgrid.setVisibility(View.VISIBLE);
				stylegallery.setVisibility(View.GONE);
				flagfont = 1;
				break;

			case 1:
				colorGrid.setVisibility(View.GONE);
				fontgrid.setVisibility(View.GONE);
				stylegallery.setVisibility(View.GONE);
				flagfont = 0;
				break;
			}
		} else {
			switch (flagstyle) {

			case 0:
				colorGrid.setVisibility(View.GONE);
				fontgrid.setVisibility(View.GONE);
				stylegallery.setVisibility(View.VISIBLE);
				flagstyle = 1;
				break;

			case 1:
				colorGrid.setVisibility(View.GONE);
				fontgrid.setVisibility(View.GONE);
				stylegallery.setVisibility(View.GONE);
				flagstyle = 0;
				break;
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	/**
	 * Draws the text onto a mutable copy of the background resource, fitting it into a box 60% of
	 * the background's width and height. textsize is a field that is never reset here, so each
	 * call starts from the size the previous call ended at.
	 */
	public Bitmap getTextBitmap(int resid, String text, int color) {
		/* set background and bitmap */
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resid)
				.copy(Bitmap.Config.ARGB_8888, true);
		Canvas canvas = new Canvas(bitmap);

		/* set text style */

		aviHeight = bitmap.getHeight() * 60 / 100;
		aviWidth = bitmap.getWidth() * 60 / 100;

		Paint textPaint = new Paint();
		textPaint.setAntiAlias(true);
		textPaint.setTextSize(textsize);
		textPaint.setColor(color);

		textPaint.setTypeface(font_now);
		/* converse text to lines */
		m_lines = calText(textPaint, text);

		int textHeight = calTextHeight(textPaint);

		Rect rect = new Rect();
		textPaint.getTextBounds(text, 0, text.length(), rect);
		// 单行时，宽度和高度都有余量就放大字号
		if (m_lines.size() == 1) {
			while (rect.width() < aviWidth - 10
					&& textHeight < aviHeight - 10) {
				textsize++;
				textPaint.setTextSize(textsize);

				textPaint.getTextBounds(text, 0, text.length(), rect);
				textHeight = calTextHeight(textPaint);
			}
			System.out.println("width" + rect.width());
		}
		// Grows while the total height of all wrapped lines is more than 10 pixels short of the
		// box, re-wrapping at each step because larger text breaks into more lines.
		totalHeight = m_lines.size() * textHeight;
		if (totalHeight < aviHeight) {
			while (totalHeight < aviHeight - 10) {
				textsize++;
				textPaint.setTextSize(textsize);
				m_lines = calText(textPaint, text);
				textHeight = calTextHeight(textPaint);

				totalHeight = m_lines.size() * textHeight;
			}

		}
		// Shrinks until the lines fit. Example: 3 lines of height 45 give 135, which exceeds 120,
		// so the size drops until lines times height is at most 120.
		while (totalHeight > aviHeight) {
			textsize--;
			textPaint.setTextSize(textsize);
			m_lines = calText(textPaint, text);
			textHeight = calTextHeight(textPaint);

			totalHeight = m_lines.size() * textHeight;
		}

		// Every line is placed using the first line's width, so all lines share one left edge.
		Rect rect1 = new Rect();
		textPaint.getTextBounds(m_lines.get(0), 0, m_lines.get(0).length(),
				rect1);
		System.out.println("每个字的宽度" + rect1.width());

		/* draw text to the Canvas center */

		int y = (bitmap.getHeight() - m_lines.size() * textHeight) / 3;
		System.out.println("y" + y);
		for (String strLine : m_lines) {
			y += textHeight;

			canvas.drawText(strLine, (bitmap.getWidth() - rect1.width()) / 2, y,
					textPaint);
		}

		return bitmap;
	}

	/**
	 * Splits the text into lines no wider than aviWidth using breakText, which counts characters
	 * rather than words, so a line can end mid-word; aviWidth must already be set, as
	 * getTextBitmap does.
	 */
	protected Vector<String> calText(Paint paint, String text) {
		Vector<String> lines = new Vector<String>();
		while (text.length() > 0) {
			int nSize = paint.breakText(text, true, aviWidth, null);
			lines.add(text.substring(0, nSize));
			text = text.substring(nSize);
		}

		return lines;
	}

	// 计算文本的高度
	public int calTextHeight(Paint paint) {
		// Example: ascent -37.1 and descent 9.8 give ceil(46.9) + 2 = 49 pixels per line, the 2
		// being line spacing.
		Paint.FontMetrics fm = paint.getFontMetrics();
		int textHeight = (int) Math.ceil(fm.descent - fm.ascent) + 2;
		return textHeight;
	}

	/**
	 * Sets the same view sizes and Util photo size as the photo-loading paths, but for a bundled
	 * background image.
	 */
	public Bitmap createBgBitmap() {
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.xuanchuan2).copy(Bitmap.Config.ARGB_8888, true);
		float scale = Math.min((float) metrics.widthPixels / bitmap.getWidth(),
				((float) metrics.heightPixels - 100 * adjust)
						/ bitmap.getHeight());
		viewWidth = (int) (scale * bitmap.getWidth());
		viewHeight = (int) (scale * bitmap.getHeight());
		Util.Pwidth = bitmap.getWidth();
		Util.Pheight = bitmap.getHeight();
		frameSize = (int) Math.min(metrics.widthPixels, metrics.heightPixels
				- 100 * adjust);
		return bitmap;
	}

	/**
	 * Scales each axis separately to the photo's size. Example: a 480×640 frame on a 600×800 photo
	 * scales 1.25 both ways, but a 480×480 frame would get 1.25 and about 1.67.
	 */
	public Bitmap createFrameBitmap(Bitmap framebit) {
		System.out.println("frame" + framebit.getWidth() + "frame"
				+ framebit.getHeight());
		Matrix m1 = new Matrix();
		float scalex = (float) bgwidth / framebit.getWidth();
		float scaley = (float) bgheight / framebit.getHeight();
		System.out.println(framebit.getWidth());
		System.out.println("bgw" + bgwidth + "a" + framebit.getWidth() + "z"
				+ bgwidth / framebit.getWidth());
		System.out.println(scalex);
		m1.postScale(scalex, scaley);
		Bitmap bg = Bitmap.createBitmap(framebit, 0, 0, framebit.getWidth(),
				framebit.getHeight(), m1, true);
		return bg;
	}

	/**
	 * 确认边框时，把边框画到图片上
	 * 
	 * @param bg
	 * @return bg添加边框之后
	 */
	public Bitmap returnFrameBitmap(Bitmap bg) {
		// A Canvas needs bg to be mutable. frameBitmap is cleared afterward, so a second confirm
		// without a new pick adds no frame.
		Canvas c = new Canvas(bg);
		if (frameBitmap != null) {
			c.drawBitmap(frameBitmap, 0, 0, new Paint());
		}
		frameBitmap = null;
		return bg;

	}

	/**
	 * Always writes test/picture.jpg on external storage at JPEG quality 90, replacing the
	 * previous file; mkdir creates only the last directory level.
	 */
	public void saveBitmap(Bitmap bitmap) {
		String filepath = Environment.getExternalStorageDirectory() + "/test/";
		System.out.println("filepath" + filepath);
		File dir = new File(filepath);
		if (!dir.exists()) {
			dir.mkdir();
		}
		String filename = "picture.jpg";
		File file = new File(filepath, filename);
		try {
			FileOutputStream outStream = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outStream);
			outStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 退出文本编辑时，回滚所有的属性
	 */
	public void rollBackText() {
		// textsize is not reset here, so the next text render starts from the last size reached.
		textBg = R.drawable.d0;
		nowcolor = getResources().getColor(R.color.black);
		font_now = Typeface.DEFAULT;
		inputtext = "点击编辑框输入文字";
	}

	/**
	 * 加载原始的图片，按角度旋转并按屏幕宽度缩放
	 * 
	 * @param filename
	 * @param dataMetrics
	 */
	private Bitmap initOriginalPhotoTest(String filename,
			DisplayMetrics dataMetrics) {
		// Decodes at half width and height; for example, a 3264×2448 file becomes 1632×1224 before
		// rotation.
		Options option = new Options();
		option.inSampleSize = 2;
		Bitmap photo = BitmapFactory
				.decodeFile(filename, option);
		System.out.println("originalPhoto+" + photo.getWidth());
		// 1 旋转并缩放
		Matrix matrix = new Matrix();
		Matrix matrix2 = new Matrix();
		matrix.reset();
		System.out.println("要改变的角度" + photo_Angle);
		// photo_Angle must already hold the EXIF angle, which onCreate sets just before calling.
		matrix2.setRotate(photo_Angle);

		photo = Bitmap.createBitmap(photo, 0, 0, photo.getWidth(),
				photo.getHeight(), matrix2, true);
		// Portrait photos get a target height and landscape photos a target width, stepped by
		// screen width, and the other side follows the aspect ratio. Example: a 1224×1632 portrait
		// on a 720-wide screen gets sizeh 900 and sizew 1224 * 900 / 1632 = 675. Square photos
		// keep 800×800.
		int sizew = 800, sizeh = 800;
		if (photo.getWidth() < photo.getHeight()) {
			if (Util.Swidth > 700 && Util.Swidth < 850) {
				sizeh = 900;
			} else if (Util.Swidth < 700 && Util.Swidth > 450) {
				sizeh = (int) (320 * 1.75);
			} else if (Util.Swidth > 850) {
				sizeh = 1200;
			} else {
				sizeh = 320;
			}
			sizew = photo.getWidth() * sizeh / photo.getHeight();
		} else if (photo.getWidth() > photo.getHeight()) {
			if (Util.Swidth > 700 && Util.Swidth < 850) {
				sizew = (int) (320 * 2.125);
			} else if (Util.Swidth < 700 && Util.Swidth > 450) {
				sizew = (int) (320 * 1.5);
			} else if (Util.Swidth > 850) {
				sizew = 1200;
			} else {
				sizew = 320;
			}
			sizeh = photo.getHeight() * sizew / photo.getWidth();

		}

		float scaleWidth = ((float) sizew / photo.getWidth());
		float scaleHeight = ((float) sizeh / photo.getHeight());
		matrix.postScale(scaleWidth, scaleHeight);
		photo = Bitmap.createBitmap(photo, 0, 0, photo.getWidth(),
				photo.getHeight(), matrix, true);
		// 2 计算屏幕上显示的缩放倍数
		if (photo == null) {
			viewWidth = 0;
			viewHeight = 0;
			return null;
		} else {
			if (originalPhoto != null && !originalPhoto.isRecycled()) {
				originalPhoto.recycle();
			}
			originalPhoto = photo;
			// Same fit rule as the gallery path: the smaller of the width ratio and the ratio of
			// the height minus the reserved strip.
			float scale = Math.min(
					(float) dataMetrics.widthPixels
							/ originalPhoto.getWidth(),
					((float) dataMetrics.heightPixels - 100 * adjust)
							/ originalPhoto.getHeight());
			viewWidth = (int) (scale * originalPhoto.getWidth());
			viewHeight = (int) (scale * originalPhoto.getHeight());
			System.out.println("viewWidth+" + viewWidth);
			frameSize = (int) Math.min(dataMetrics.widthPixels,
					dataMetrics.heightPixels - 100 * adjust);
			System.out.println("view" + viewWidth + "," + viewHeight);
			return originalPhoto;
		}

	}

	// 读取照片旋转角度
	public static int readPictureDegree(String path) {
		int degree = 0;
		try {

			ExifInterface exifInterface = new ExifInterface(path);
			int orientation = exifInterface.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:

				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		System.out.println("照片的角度" + degree);
		return degree;
	}

	// 滤镜对象
	ArrayList<Bitmap> lvjings;

	/**
	 * Applies every filter to the same bundled background to make the gallery previews. The list
	 * order must match FilterBitmap's cases 0 to 6 so that a preview picks its own filter.
	 */
	public ArrayList<Bitmap> getlvjing() {

		ArrayList<Bitmap> arrayList = new ArrayList<Bitmap>();
		Bitmap filter_bg = BitmapFactory.decodeResource(getResources(),
				R.drawable.filter_item_bg);

		Bitmap filterBitmap1 = ImageUtil.film(filter_bg);
		Bitmap filterBitmap2 = ImageUtil.sharpenImageAmeliorate(filter_bg);
		Bitmap filterBitmap3 = ImageUtil.emboss(filter_bg);
		Bitmap filterBitmap4 = ImageUtil.oldRemeber(filter_bg);
		Bitmap filterBitmap5 = new LomoFilter(filter_bg)
				.imageProcess().getDstBitmap();
		Bitmap filterbitmap6 = new ComicFilter(filter_bg)
				.imageProcess().getDstBitmap();
		Bitmap filterbitmap7 = new SoftGlowFilter(filter_bg, 10,
				0.1f, 0.1f).imageProcess().getDstBitmap();

		arrayList.add(filterBitmap1);
		arrayList.add(filterBitmap2);
		arrayList.add(filterBitmap3);
		arrayList.add(filterBitmap4);
		arrayList.add(filterBitmap5);
		arrayList.add(filterbitmap6);
		arrayList.add(filterbitmap7);

		return arrayList;

	}

	/**
	 * Scales to exactly 140×140 whatever the source shape; for example, 640×853 gives factors of
	 * about 0.219 and 0.164.
	 */
	public Bitmap smallbitmap(Bitmap bitmap) {
		Matrix m = new Matrix();
		float scalew = (float) (140) / bitmap.getWidth();
		float scaleh = (float) (140) / bitmap.getHeight();
		System.out.println("w+" + scalew + "h+" + scaleh);
		m.postScale(scalew, scaleh);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
				bitmap.getHeight(), m, true);
	}

	/**
	 * Names the file by the current milliseconds so saves do not overwrite each other, and writes
	 * JPEG at quality 80. imgurl is extended with the name even when writing fails, which is why
	 * the caller checks isFile.
	 */
	public void saveexample(Bitmap bitmap) {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			imgurl = Environment.getExternalStorageDirectory()
					+ "/Mosaic_Camera/";
		} else {
			imgurl = "/data/data/Mosaic_Camera/";
		}
		File dir = new File(imgurl);
		if (!dir.exists()) {
			dir.mkdir();
		}
		final String filename = System.currentTimeMillis() + ".jpg";
		File ex1file = new File(imgurl, filename);
		try {
			FileOutputStream outStream1 = new FileOutputStream(ex1file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, outStream1);
			try {
				outStream1.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		imgurl += filename;

		System.out.println("imgurl" + imgurl);
	}

	/**
	 * textsize carries over between getTextBitmap calls; aviWidth and aviHeight are the box limits
	 * that calText and the fitting loops read.
	 */
	int textsize = 40, aviHeight, totalHeight, aviWidth;
	Vector<String> m_lines = new Vector<String>();
	int nowcolor;
	ProgressDialog pd;

	// 确认或者取消的点击事件
	class topListener implements OnClickListener {

		/**
		 * Confirm branches that keep changes reload pev2.getPhoto(640) as the new base photo;
		 * cancel branches either clear pev2's overlays or reload oldPhoto. The view must carry one
		 * of the tags set in findview.
		 */
		@Override
		public void onClick(View v) {
			String tag = v.getTag().toString();
			if (tag.equals("confirmframe")) {
				editbottom.setVisibility(View.VISIBLE);
				frameGallery.setVisibility(View.GONE);
				frametop.setVisibility(View.GONE);
				photoframe.setVisibility(View.GONE);
				// The frame is drawn onto the 640 rendering before reloading, which bakes it into
				// the photo.
				pev2.loadOriginalPhoto2(returnFrameBitmap(pev2
						.getPhoto(640)));

			} else if (tag.equals("cancelframe")) {
				editbottom.setVisibility(View.VISIBLE);
				frameGallery.setVisibility(View.GONE);
				frametop.setVisibility(View.GONE);
				photoframe.setVisibility(View.GONE);

			} else if (tag.equals("confirmmosic")) {

				// Captures and reloads the painted photo first, then ends mosaic mode.
				pev2.loadOriginalPhoto2(pev2.getPhoto(640));
				mosictop.setVisibility(View.GONE);
				pev2.endSolsano();
				mosicbottom.setVisibility(View.GONE);
				editbottom.setVisibility(View.VISIBLE);

			} else if (tag.equals("cancelmosic")) {
				// endSolsano runs before oldPhoto is reloaded, so the restored photo is not left in
				// mosaic mode.
				mosictop.setVisibility(View.GONE);
				pev2.endSolsano();
				pev2.loadOriginalPhoto2(oldPhoto);
				editbottom.setVisibility(View.VISIBLE);
				mosicbottom.setVisibility(View.GONE);

			} else if (tag.equals("confirmtext")) {
				// Text still equal to the prompt counts as no text, so the overlays are discarded
				// instead of baked in.
				if (inputtext.equals("点击编辑框输入文字")) {
					System.out.println("相同");
					pev2.clearAll();

				} else {
					pev2.loadOriginalPhoto2(pev2.getPhoto(640));
				}
				texttop.setVisibility(View.GONE);
				editbottom.setVisibility(View.VISIBLE);
				bottombar.setVisibility(View.GONE);
				inputrel.setVisibility(View.GONE);
				pev2.iftext = false;
				bottomgallery.setVisibility(View.GONE);
				colorGrid.setVisibility(View.GONE);
				// Resets the text state after a confirm so the next drawText starts from the
				// defaults.
				rollBackText();
			} else if (tag.equals("canceltext")) {
				pev2.clearAll();
				texttop.setVisibility(View.GONE);
				bottombar.setVisibility(View.GONE);
				inputrel.setVisibility(View.GONE);
				pev2.iftext = false;
				bottomgallery.setVisibility(View.GONE);
				editbottom.setVisibility(View.VISIBLE);
				colorGrid.setVisibility(View.GONE);
				rollBackText();
			} else if (tag.equals("changetoeraser")) {
				System.out.println("changetoerasers");
				changetomosic.setImageResource(R.drawable.huabi);
				changetoeraser.setImageResource(R.drawable.xiangpi1);
				// Swaps the two button icons to mark the eraser as active, then switches pev2 to
				// erasing.
				pev2.addEraser();
			} else if (tag.equals("changetomosic")) {
				System.out.println("changetomosics");
				changetomosic.setImageResource(R.drawable.huabi1);
				changetoeraser.setImageResource(R.drawable.xiangpi);
				pev2.addSolsano();
			} else if (tag.equals("confirmfilter")) {
				filtertop.setVisibility(View.GONE);
				pev2.loadOriginalPhoto2(pev2.getPhoto(640));
				editbottom.setVisibility(View.VISIBLE);
				filtergallery.setVisibility(View.GONE);

			} else if (tag.equals("cancelfilter")) {
				filtertop.setVisibility(View.GONE);
				editbottom.setVisibility(View.VISIBLE);
				filtergallery.setVisibility(View.GONE);
				// Restores the snapshot taken when addfilter was clicked, discarding any filter
				// already applied.
				pev2.loadOriginalPhoto2(oldPhoto);

			} else if (tag.equals("confirmpendant")) {
				pendanttop.setVisibility(View.GONE);
				editbottom.setVisibility(View.VISIBLE);
				pendantgallery.setVisibility(View.GONE);
				pev2.loadOriginalPhoto2(pev2.getPhoto(640));
			} else if (tag.equals("cancelpendant")) {
				pendanttop.setVisibility(View.GONE);
				editbottom.setVisibility(View.VISIBLE);
				pendantgallery.setVisibility(View.GONE);
				// Drops the pendants added in this session without baking them in.
				pev2.clearAll();
			}
		}
	}

	/**
	 * Called from FilterBitmap's thread after it posts its result; the result string is ignored.
	 */
	@Override
	public void callback(String result) {
		pd.dismiss();
	}

	// 负责滤镜的线程
	class FilterBitmap extends Thread {
		/**
		 * Receiver notified once filtering ends; MainActivity passes itself.
		 */
		CallBackable callback;
		int position;

		public FilterBitmap(CallBackable callback, int position) {
			super();
			this.callback = callback;
			this.position = position;
		}

		@Override
		public void run() {
			super.run();

			Bitmap filterBitmap = null;
			// Every case reads oldPhoto, the snapshot set when addfilter was clicked. Positions
			// outside 0 to 6 leave filterBitmap null, and that null is what gets posted.
			switch (position) {
			case 0:
				filterBitmap = ImageUtil.film(oldPhoto);
				break;

			case 1:
				filterBitmap = ImageUtil.sharpenImageAmeliorate(oldPhoto);
				break;
			case 2:
				filterBitmap = ImageUtil.emboss(oldPhoto);
				break;
			case 3:
				filterBitmap = ImageUtil.oldRemeber(oldPhoto);
				break;
			case 4:
				filterBitmap = new LomoFilter(oldPhoto).imageProcess()
						.getDstBitmap();
				break;
			case 5:
				filterBitmap = new ComicFilter(oldPhoto).imageProcess()
						.getDstBitmap();
				break;
			case 6:
				filterBitmap = new SoftGlowFilter(oldPhoto, 10, 0.1f, 0.1f)
						.imageProcess().getDstBitmap();
				break;

			}
			// The message is handled by h on the main thread, while the callback that follows runs
			// on this worker thread.
			Message msg = new Message();
			msg.obj = filterBitmap;
			h.sendMessage(msg);
			callback.callback("abc");
		}
	}

	/**
	 * Sets sdpath as a side effect, which the pendant adapter and click handler use to build file
	 * paths. Returns null when the directory's File.length is 0, which includes a directory that
	 * does not exist; otherwise returns File.list's entries in whatever order it gives.
	 */
	public String[] getSdPendants() {

		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			sdpath = Environment.getExternalStorageDirectory()
					+ "/Mosaic_Camera/pendant";
		} else {
			sdpath = "/data/data/Mosaic_Camera/pendant";
		}
		File baseFile = new File(sdpath);
		String files01[] = baseFile.list();
		if (baseFile.length() > 0) {
			for (int i = 0; i < files01.length; i++) {
				System.out.println(files01[i]);
			}
			System.out.println("一共有多少个net+" + files01.length);
		} else {
			return null;
		}
		return files01;
	}

	/**
	 * Sets both fontbgpath and fontpath as a side effect and lists the icon directory, returning
	 * null under the same File.length rule as getSdPendants.
	 */
	public String[] getSdfonts() {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			fontbgpath = Environment.getExternalStorageDirectory()
					+ "/Mosaic_Camera/font_back";
			fontpath = Environment.getExternalStorageDirectory()
					+ "/Mosaic_Camera/font";
		} else {
			fontbgpath = "/data/data/Mosaic_Camera/font_back";
			fontpath = "/data/data/Mosaic_Camera/font";
		}
		System.out.println("fontpath" + fontbgpath);
		File baseFile = new File(fontbgpath);
		String files01[] = baseFile.list();
		if (baseFile.length() > 0) {
			for (int i = 0; i < files01.length; i++) {
				System.out.println(files01[i]);
			}
			System.out.println("一共有多少个net+" + files01.length);
		} else {
			return null;
		}
		return files01;
	}

	/**
	 * Reports the pause to MobclickAgent, paired with onResume.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		System.out.println("onresume");

		MobclickAgent.onResume(this);
	}

	/**
	 * Rescans the font icons into sdFontsbg and fontbgpath and creates a fresh FontAdapter in fa.
	 */
	public void shuaxin() {
		sdFontsbg = getSdfonts();
		fa = new FontAdapter(MainActivity.this, sdFontsbg, fontbgpath);
		fa.notifyDataSetChanged();
	}

	/**
	 * Releases pev2's bitmaps when the activity ends.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		pev2.recycleAll();

	}

}
