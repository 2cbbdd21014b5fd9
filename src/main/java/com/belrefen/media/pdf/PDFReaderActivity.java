/*
 * Displays a PDF whose path arrives as an intent extra, with an optional title, under a top bar
 * and page slider that slide in and out on taps. onCreate opens a PDFCore and treats a failed open
 * or a zero-page document as no document, in which case createUI closes the activity. Otherwise
 * createUI places a PDFReaderView fed by a PDFPageAdapter beneath an inflated overlay, and keeps
 * the overlay's slider and page label in step with the displayed page. onStart and onStop start
 * and stop the core's alerts, and onDestroy frees page bitmaps before destroying the core.
 */
package com.belrefen.media.pdf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belrefen.common.R;

public class PDFReaderActivity extends Activity implements View.OnClickListener {

	private static final String ACTION_FILE = "FileName";
	private static final String ACTION_TITLE = "Title";

	private PDFCore core;
	private String mTitle;
	private View mButtonsView;
	private TextView mFilenameView;
	private SeekBar mPageSlider;
	private int mPageSliderRes;
	private TextView mPageNumberView;
	private boolean mButtonsVisible;
	private View topBar;
	private PDFReaderView mDocView;

	/**
	 * Does nothing when already hidden. The top bar slides up by its own height and the slider
	 * slides down by its height, each over 200 ms. The page label vanishes at start, but the bar
	 * and slider become INVISIBLE only at the end, since a TranslateAnimation moves only their
	 * drawing.
	 */
	private void hideButtons() {
		if (mButtonsVisible) {
			mButtonsVisible = false;
			Animation anim = new TranslateAnimation(0, 0, 0, -topBar.getHeight());
			anim.setDuration(200);
			anim.setAnimationListener(new Animation.AnimationListener() {

						public void onAnimationStart(Animation animation) {
						}

						public void onAnimationRepeat(Animation animation) {
						}

						public void onAnimationEnd(Animation animation) {
							topBar.setVisibility(View.INVISIBLE);
						}
					});
			topBar.startAnimation(anim);

			anim = new TranslateAnimation(0, 0, 0, mPageSlider.getHeight());
			anim.setDuration(200);
			anim.setAnimationListener(new Animation.AnimationListener() {

						public void onAnimationStart(Animation animation) {
							mPageNumberView.setVisibility(View.INVISIBLE);
						}

						public void onAnimationRepeat(Animation animation) {
						}

						public void onAnimationEnd(Animation animation) {
							mPageSlider.setVisibility(View.INVISIBLE);
						}
					});
			mPageSlider.startAnimation(anim);
		}
	}

	public static void open(Activity activity, String file) {
		open(activity, file, null);
	}
	
	public static void open(Activity activity, String file, String title) {
		Intent intent = new Intent(activity, PDFReaderActivity.class);
		intent.putExtra(ACTION_FILE, file);
		// An empty title is not put in the intent, so onCreate reads null and makeButtonsView
		// leaves the name view's layout text in place.
		if (!TextUtils.isEmpty(title)) {
			intent.putExtra(ACTION_TITLE, title);
		}
		
		activity.startActivity(intent);
	}
	
	public void createUI(Bundle savedInstanceState) {
		// core is null when the open failed or the document had no pages; the activity then closes
		// without building views, which leaves mDocView null for onDestroy.
		if (core == null) {
			finish();
			return;
		}
		mDocView = new PDFReaderView(this) {

			@Override
			protected void onDocMotion() {
				hideButtons();
			}

			@Override
			protected void onMoveToChild(int i) {
				// Label and slider are updated even while the overlay is hidden, so they are
				// already current when it next appears.
				if (core == null) {
					return;
				}
				mPageNumberView.setText(String.format("%d / %d", i + 1, core.countPages()));
				mPageSlider.setMax((core.countPages() - 1) * mPageSliderRes);
				mPageSlider.setProgress(i * mPageSliderRes);
			}

			@Override
			protected void onTapMainDocArea() {
				if (!mButtonsVisible) {
					showButtons();
				} else {
					hideButtons();
				}
			}
		};
		mDocView.setAdapter(new PDFPageAdapter(this, core));

		makeButtonsView();

		// Slider steps per page are 2 * ceil(10 / max), with max at least 1 to avoid dividing by
		// zero. For example, 5 pages give max 4, (4+9)/4 = 3, res 6 and a range of 0..24. With 20
		// pages, 28/19 = 1, giving res 2 and a range of 0..38.
		int max = Math.max(core.countPages() - 1, 1);
		mPageSliderRes = ((max + 10 - 1) / max) * 2;
		mPageSlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					// Adding half a step rounds progress to the nearest page; with res 6, progress
					// 10 gives (10+3)/6 = 2, shown as 3 / 5. Dragging changes only the label.
					public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
						updatePageNumView((progress + mPageSliderRes / 2) / mPageSliderRes);
					}

					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					public void onStopTrackingTouch(SeekBar seekBar) {
						// The document jumps only when the drag ends, using the same rounding.
						mDocView.setDisplayedViewIndex((seekBar.getProgress() + mPageSliderRes / 2) / mPageSliderRes);
					}
				});

		RelativeLayout layout = new RelativeLayout(this);
		// The document view is added first so that the overlay, added second, is drawn above it.
		layout.addView(mDocView);
		layout.addView(mButtonsView);
		setContentView(layout);
	}

	@Override
	public void onClick(View view) {
		// Only the top-left button is wired to this listener, and it closes the reader.
		if (view.getId() == R.id.gen_btn_topleft) {
			finish();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		String file  = intent.getStringExtra(ACTION_FILE);
		mTitle = intent.getStringExtra(ACTION_TITLE);
		if (TextUtils.isEmpty(file)) {
			finish();
			return;
		}
		
		core = openFile(file);
		// A document that opens but has no pages is dropped here, so createUI will finish the
		// activity.
		if (core != null && core.countPages() == 0) {
			core = null;
		}
		createUI(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		if (mDocView != null) {
			// Every child is cast to PDFView, so the adapter must supply only PDFView pages; their
			// bitmaps are released before the core is destroyed.
			mDocView.applyToChildren(new ReaderView.ViewMapper() {
						void applyToView(View view) {
							((PDFView) view).releaseBitmaps();
						}
					});
		}
		if (core != null) {
			core.onDestroy();
		}
		core = null;
		super.onDestroy();
	}

	private PDFCore openFile(String file) {
		// Exceptions and OutOfMemoryError are both printed and turned into null, so a file too
		// large to load ends the same way as one that cannot be opened.
		try {
			core = new PDFCore(this, file);
		} catch (Exception e) {
			System.out.println(e);
			return null;
		} catch (OutOfMemoryError e) {
			System.out.println(e);
			return null;
		}
		return core;
	}
	
	private void makeButtonsView() {
		// Inflated with no parent and attached later by createUI. Slider and page label start
		// INVISIBLE, matching mButtonsVisible starting as false.
		mButtonsView = getLayoutInflater().inflate(R.layout.pdf_views, null);
		topBar = mButtonsView.findViewById(R.id.topBar);
		mFilenameView = (TextView) mButtonsView.findViewById(R.id.docNameText);
		mPageSlider = (SeekBar) mButtonsView.findViewById(R.id.pageSlider);
		mPageNumberView = (TextView) mButtonsView.findViewById(R.id.pageNumber);
		mPageNumberView.setVisibility(View.INVISIBLE);

		mButtonsView.findViewById(R.id.gen_btn_topleft).setOnClickListener(this);

		mPageSlider.setVisibility(View.INVISIBLE);
		if (!TextUtils.isEmpty(mTitle)) {
			mFilenameView.setText(mTitle);
		}
	}

	@Override
	protected void onStart() {
		// Alerts run only between onStart and onStop, and only while a document is open.
		if (core != null) {
			core.startAlerts();
		}
		super.onStart();
	}

	@Override
	protected void onStop() {
		if (core != null) {
			core.stopAlerts();
		}
		super.onStop();
	}

	private void showButtons() {
		if (!mButtonsVisible) {
			mButtonsVisible = true;

			// Label and slider are refreshed from the current page before they animate in, so the
			// slider never shows a stale position.
			int index = mDocView.getDisplayedViewIndex();
			updatePageNumView(index);
			mPageSlider.setMax((core.countPages() - 1) * mPageSliderRes);
			mPageSlider.setProgress(index * mPageSliderRes);

			// Both parts slide back from their hidden offsets over 200 ms and become VISIBLE when
			// their animation starts. The page label waits until the slider's animation ends,
			// which reverses the order used in hideButtons.
			Animation anim = new TranslateAnimation(0, 0, -topBar.getHeight(), 0);
			anim.setDuration(200);
			anim.setAnimationListener(new Animation.AnimationListener() {

						public void onAnimationStart(Animation animation) {
							topBar.setVisibility(View.VISIBLE);
						}

						public void onAnimationRepeat(Animation animation) {
						}

						public void onAnimationEnd(Animation animation) {
						}
					});

			topBar.startAnimation(anim);

			anim = new TranslateAnimation(0, 0, mPageSlider.getHeight(), 0);
			anim.setDuration(200);
			anim.setAnimationListener(new Animation.AnimationListener() {

						public void onAnimationStart(Animation animation) {
							mPageSlider.setVisibility(View.VISIBLE);
						}

						public void onAnimationRepeat(Animation animation) {
						}

						public void onAnimationEnd(Animation animation) {
							mPageNumberView.setVisibility(View.VISIBLE);
						}
					});
			mPageSlider.startAnimation(anim);
		}
	}

	private void updatePageNumView(int index) {
		// The index is zero-based, so the label shows it plus one against the total page count.
		mPageNumberView.setText(String.format("%d / %d", index + 1, core.countPages()));
	}
}
