/*
 * Turns a chat session's message list into list rows, showing only a window of the newest messages
 * whose size is the page size. getCount fixes the window, messageIndex maps a row to a message
 * index, getItemViewType sorts each message into one of fifteen row kinds, and getView inflates or
 * reuses a holder for that kind. getView then binds the avatar, time label, content, click
 * handlers and send state. Voice playback state, the last copied row and session.isJumping are
 * shared by the handlers; isJumping is set before every in-app activity launch.
 */
package cn.xiaoneng.chat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;
import android.provider.Browser;
import android.text.ClipboardManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.webkit.URLUtil;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.xiaoneng.activity.ChatActivity;
import cn.xiaoneng.activity.LeaveMsgActivity;
import cn.xiaoneng.activity.ShowPictureActivity;
import cn.xiaoneng.activity.XNExplorerActivity;
import cn.xiaoneng.config.AppConfig;
import cn.xiaoneng.config.ChatSettings;
import cn.xiaoneng.core.ChatRequest;
import cn.xiaoneng.download.AudioDownloadTask;
import cn.xiaoneng.image.ImageLoader;
import cn.xiaoneng.message.CardMessage;
import cn.xiaoneng.message.ChatMessage;
import cn.xiaoneng.message.EvaluateMessage;
import cn.xiaoneng.message.ImageMessage;
import cn.xiaoneng.message.SystemMessage;
import cn.xiaoneng.message.TextMessage;
import cn.xiaoneng.message.VideoMessage;
import cn.xiaoneng.session.CallbackHub;
import cn.xiaoneng.session.ChatCenter;
import cn.xiaoneng.session.ChatSession;
import cn.xiaoneng.text.TextHighlighter;
import cn.xiaoneng.uiview.CustomImageView;
import cn.xiaoneng.uiview.RobotTextView;
import cn.xiaoneng.uiview.XCustomMsg;
import cn.xiaoneng.util.ChatUtil;
import cn.xiaoneng.util.DisplayUtil;
import cn.xiaoneng.util.Logger;
import cn.xiaoneng.video.XNVideoPlayer;

import com.xiaoneng.xnchatui.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 聊天适配器
*/
public class ChatAdapter extends BaseAdapter {
	/**
	 * Static, so every adapter instance shares it; when non-null it is applied after loadImageView
	 * on right-side rows and so replaces whatever avatar that load produced.
	 */
	public static Bitmap defaultAvatar = null;
	/**
	 * Replaced by a fresh MediaPlayer each time playVoice starts a file; stopPlaying acts on
	 * whichever instance is current.
	 */
	private MediaPlayer mMediaPlayer = new MediaPlayer();
	
	/**
	 * Animation of the voice icon that is playing; stopPlaying stops it, and it is assigned before
	 * isPlay turns true in every path that sets isPlay.
	 */
	private AnimationDrawable anim;
	private LayoutInflater inflater;
	private Context context;
	/**
	 * True while a clip is playing; stopPlaying does nothing unless it is set, which is why
	 * playVoice also sets it briefly for an empty file so the icon reset still runs.
	 */
	public boolean isPlay = false;
	/**
	 * Set by the text long-press handlers and consumed once by openLink, so the link click that
	 * arrives when a long press ends does not open the link.
	 */
	private boolean isClicked = false;
	/**
	 * 0 or 1; getMessageViewType mirrors left and right placement between the two values, and any
	 * other value yields kind -1 for every message.
	 */
	private int viewerRole;
	/**
	 * Cache from a voice message's remote URL to the local path it was downloaded to, filled when
	 * a download finishes so a later tap plays at once instead of downloading again.
	 */
	private Map<String, String> audioPaths = new HashMap<String, String>();
	/**
	 * Sender details keyed by userId, taken from the session; getView looks up every message's
	 * sender here to pick its avatar.
	 */
	private Map<String, PeerInfo> remoteUsers = null; 
	private Map<String, String> userSourceInfo = new HashMap<String, String>();
	
	/**
	 * Source of the message list, peers, options, leave mode and queue position; handlers also set
	 * its isJumping flag before launching activities.
	 */
	ChatSession session = null;
	/**
	 * Session options; openMode decides whether links go to registered callbacks (1) or the in-app
	 * browser, tipKeyword drives keyword clicks, and headIcon/headUrl give the visitor avatar.
	 */
	private ChatOptions chatSettings = null;
	/**
	 * Path of the clip last started by playVoice; bindVoiceClick compares a message's localPath
	 * with it to decide whether a recycled row should show the running animation.
	 */
	private String playingPath = "";
	/**
	 * Message index of the voice row tapped last; a second tap on the same index while isPlay is
	 * true stops playback instead of restarting it.
	 */
	private int playingPos = -1;
	/**
	 * Message index of the row whose own text was last copied through the popup; starts at 0.
	 */
	private int selectPos = 0;
	/**
	 * Touch-down time for GIF rows; bindGifTouch compares it with the touch-up time so a press of
	 * up to 1000 ms counts as a tap.
	 */
	private long down = 0;
	private long up = 0;
	private ImageView playView;
	/**
	 * Page size, 20 unless setPageSize changes it; the adapter shows at most this many of the
	 * newest messages.
	 */
	private int maxrecent_chatCount = 20;
	/**
	 * Number of visible messages, recomputed by getVisibleCount on every getCount; getHiddenCount
	 * and messageIndex rely on it being current.
	 */
	private int recentCount = maxrecent_chatCount;
	/**
	 * Row kind (4 for left, 5 for right) of the clip last played, used to pick the idle icon when
	 * a later call stops that clip.
	 */
	private int voiceType = 5;
	public boolean isSelection = false;
	int currentPage = 0;
	/**
	 * TextView whose text was copied last; the copy handler resets it to plain text when a
	 * different row is copied.
	 */
	private TextView clickCopyTextview;
	private ChatActivity activity;
	/**
	 * The same list object as session.messages, so messages added to the session appear after the
	 * next notifyDataSetChanged.
	 */
	private List<ChatMessage> messages;
	
	

	/**
	 * A null context leaves inflater null, and a null session leaves options, messages and peers
	 * null; getVisibleCount then reports 0 rows.
	 */
	public ChatAdapter(Context context, ChatSession session, int role, ChatActivity activity) {
		this.context = context;
		if (context != null) {
			inflater = LayoutInflater.from(context);
		}
		viewerRole = role;
		this.activity = activity;
		this.session = session;
		if (this.session != null) {
			chatSettings = session.options;
			messages = session.messages;
			remoteUsers = session.peers;
		}
	}
	
	/**
	 * 根据消息类型匹配样式
	 * */
	private int getMessageViewType(List<ChatMessage> list, int position) {
		// Kinds: 0/1 text left/right, 2/3 image, 4/5 voice, 6/7 GIF, 8 system, 9/10 card, 11/12
		// video, 14 custom; -1 for unknown types or roles. Sender ids containing the marker string
		// go left when viewerRole is 0 and right when it is 1. Example: role 0, text, id without
		// the marker → 1; same with subType 102 → 14.
		ChatMessage msg = list.get(position);
		switch (msg.type) {
		case 1: // 文本消息
			if (viewerRole == 0) {// 界面为客户端
				//客服消息
				if(msg.userId.contains("_ISME9754_T2D_")) {
					return 0;
				}
				//自定义消息
				if(msg.subType == 101 || msg.subType == 102 || msg.subType == 103) {
					return 14;
				}
				return 1;
			} else if (viewerRole == 1) {// 界面为会话
				if(msg.userId.contains("_ISME9754_T2D_")) {
					return 1;
				}
				return 0;
			}
			break;
		case 2: // 图片消息
			ImageMessage im = (ImageMessage)msg;
			if (viewerRole == 0) {// 界面为客户端
				if(msg.userId.contains("_ISME9754_T2D_")) {
					// Marked sender in role 0: GIF kind 6 if pictureType is "gif", or if it is an
					// emotion (emotionFlag 1) whose sourceUrl ends in gif; otherwise image kind 2.
					// Example: sourceUrl "a.png", pictureType "png", emotionFlag 1 → 2; an empty
					// sourceUrl always gives 2.
					return im.sourceUrl != null && im.sourceUrl.trim().length() != 0 ? (im.pictureType.equals("gif") ? 6 : (im.emotionFlag == 1 ? (im.sourceUrl.endsWith("gif") ? 6 : 2) : 2)) : 2;
				}
				// Other senders decide by the local file's suffix when a local path exists, else
				// by pictureType; example localPath "/d/p.gif" → 7, empty localPath with
				// pictureType "jpg" → 3.
				return im.localPath != null && im.localPath.trim().length() != 0 ? (im.localPath.endsWith("gif") ? 7 : 3) : (im.pictureType.equals("gif") ? 7
						: 3);
			} else if (viewerRole == 1) {// 界面为会话
				if(msg.userId.contains("_ISME9754_T2D_")) {
					// Same rules as for role 0 with left and right swapped, so marked senders get
					// 7 or 3 here.
					return im.sourceUrl != null && im.sourceUrl.trim().length() != 0 ? (im.pictureType.equals("gif") ? 7 : (im.emotionFlag == 1 ? (im.sourceUrl.endsWith("gif") ? 7 : 3) : 3)) : 3;
				}
				return im.localPath != null && im.localPath.trim().length() != 0 ? (im.localPath.endsWith("gif") ? 6 : 2) : (im.pictureType.equals("gif") ? 6
						: 2);
			}
			break;
		case 5: // 系统消息
			return 8;
		case 6: // 语音消息
			if (viewerRole == 0) {// 界面为客户端
				// Voice: marker in the id gives 4 (left) in role 0 and 5 (right) in role 1.
				return  msg.userId.contains("_ISME9754_T2D_") ? 4 : 5;
			} else if (viewerRole == 1) {// 界面为会话
				return msg.userId.contains("_ISME9754_T2D_") ? 5 : 4;
			}
			break;
		case 7: // 卡片消息
			if (viewerRole == 0) {// 界面为客户端
				return msg.userId.contains("_ISME9754_T2D_") ? 9 : 10;
			} else if (viewerRole == 1) {// 界面为会话
				return msg.userId.contains("_ISME9754_T2D_") ? 10 : 9;
			}
			break;
		case 8: // 视频消息
			if (viewerRole == 0) {// 界面为客户端
				return msg.userId.contains("_ISME9754_T2D_") ? 11 : 12;
			} else if (viewerRole == 1) {// 界面为会话
				return msg.userId.contains("_ISME9754_T2D_") ? 12 : 11;
			}
			break;
		default:
			return -1;
		}
		// Reached by the breaks above when viewerRole is neither 0 nor 1.
		return -1;
	}

	@SuppressLint("SimpleDateFormat")
	private String formatTimeLabel(String strtime,int pos,List<ChatMessage> msgList) {
		// Returns the label to show above the row at message index pos, or null to hide it.
		if(msgList == null || pos < 0) return null;
		
		ChatMessage pmsg = null;
		if(pos != 0) {
			pmsg = msgList.get(pos - 1);
			// The row before a history-prompt system message (subType 522) is compared with the
			// message before that prompt, when one exists.
			if(pmsg.subType == 522) //记录时间经过特殊处理,使用前一条显示
				if(pos > 1) {
					pmsg = msgList.get(pos - 2);
				}
		}
		
		// Equals pos only for the first visible row, which therefore always gets a label.
		int hisCount = getHiddenCount();
		long ptime = pmsg != null ? pmsg.time : 0; // 前一条消息时间
		long ctime = Long.parseLong(strtime); // 当前消息时间
		String timeLabel = null;
		// 第一条可见消息，或与前一条消息时间间隔超过30秒，则显示
		if((hisCount == pos) || (ptime != 0 && ctime - ptime >= 30000)) 
		{
			Long timestamp = Long.parseLong(strtime);
			SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日 HH:mm");
			timeLabel = sdf.format(new Date(timestamp));
			// The first six characters of the "MM月dd日 HH:mm" output are the month-and-day part;
			// when it matches the server time's month and day, the label is shortened to "HH:mm".
			String s1 = timeLabel.substring(0, 6);
			try {
				// If the server time cannot be parsed the exception is caught and the full
				// month-day label is kept.
				long laccsystime = Long.parseLong(AppConfig.getServerTime());
				String s2 = sdf.format(new java.util.Date(laccsystime)).substring(0, 6);
				if(s1.equals(s2)) {
					sdf = new SimpleDateFormat("HH:mm");
					timeLabel = sdf.format(new Date(timestamp));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return timeLabel;
	}

	/**
	 * 取得文本中的所有链接
	 * */
	private List<String> findUrls(TextView Tv, String str) {
		// Returns null for empty input and a list (possibly empty) otherwise; the callers that
		// size the list check for empty text first.
		if (TextUtils.isEmpty(str)) {
			return null;
		}
		List<String> list = null;
		String regex = "(((http|ftp|https|file)://)|((?<!((http|ftp|https|file)://))www\\.)).*?(?=(&nbsp;|\\s|\u3000|<br />|$|[<>]))";
		CharSequence sq = str;
		// Pattern.CASE_INSENSITIVE:匹配时不区分大小写
		Pattern pattern = Pattern.compile(regex,
				Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(sq);
		SpannableStringBuilder spannable = new SpannableStringBuilder(str);
		spannable.clearSpans();
		list = new ArrayList<String>();
		// Matches are collected in order of appearance; duplicates are kept.
		while (matcher.find()) {
			list.add(matcher.group());
		}
		return list;
	}

	/**
	 * 语音播放显示图标 多个同时点击
	*/
	private void bindVoiceClick(final int type,final RelativeLayout senContent,final ImageView voiceimag,final EvaluateMessage msg,final int positon) {
		// type is the row kind, 4 for left and 5 for right, and selects the left or right icon set
		// throughout.
		if (senContent == null || voiceimag == null || msg == null) {
			return;
		}
		final String remoteUrl = msg.remoteUrl; // 远程地址
		final String fileName = msg.msgId + "";

		// When the message has a remote URL, the download target is the configured audio directory
		// plus the message id; otherwise the message's own local path is used.
		final String localpath = remoteUrl != null && remoteUrl.trim().length() != 0 ? AppConfig.getConfigMap().get("xn_audio_dir") + fileName : msg.localPath; // 本地地址
		// Runs on every bind of a possibly recycled row: rows whose file is not the playing one
		// show the idle icon, while the playing row restarts its animation and becomes playView so
		// stopPlaying resets the view actually on screen.
		if (!playingPath.equals(msg.localPath)) {// 未播放的
	        if(type == 5) {
				voiceimag.setImageResource(R.drawable.qz);
			} else if (type == 4) {
				voiceimag.setImageResource(R.drawable.df3);
			}
		} else {// 正在播放or停止
			if (isPlay) {// 正在播放的页面
				if(type == 5) {
					voiceimag.setImageResource(R.drawable.voice_anim);
				} else  if (type == 4) {
					voiceimag.setImageResource(R.drawable.voice_leftanim);
				}
				anim = (AnimationDrawable) voiceimag.getDrawable();
				anim.start();
				playView = voiceimag;
			}
		}
		final String savePath = localpath;
		senContent.setOnClickListener(new OnClickListener() { // 单击事件
			@Override
			public void onClick(View v) {
				// Tapping the row that is playing stops it; any other tap starts this message.
				if (isPlay && playingPos == positon) {// 正在播放的页面
					stopPlaying(type,3);
				} else {
						// 先停止播放上一个再准备现在的
						playingPos = positon;
						// With no existing local file, the clip is played from the download cache
						// or fetched; only an existing local file is played directly.
						if(msg.localPath == null || msg.localPath.trim().length() == 0 || !(new File(msg.localPath).exists())) {
							if (audioPaths.containsKey(remoteUrl)) {
								playVoice(type,audioPaths.get(remoteUrl), voiceimag);
							} else {
								// The clip currently playing is stopped before this row's
								// animation starts, so two rows never animate as playing at once.
								stopPlaying(voiceType,4);
								if(type == 5) {
									voiceimag.setImageResource(R.drawable.voice_anim);
								} else  if (type == 4) {
									voiceimag.setImageResource(R.drawable.voice_leftanim);
								}
								((AnimationDrawable) voiceimag.getDrawable()).start();  
								
								// 下载音频文件
								AudioDownloadTask downloadTask = new AudioDownloadTask(
										new AudioDownloadTask.DownloadCallback() {
											@Override
											public void onFinished() {
												
												// Caches the path before playing, so later taps on
												// this message skip the download.
												audioPaths.put(remoteUrl, savePath);
												playVoice(type,savePath, voiceimag);
											}
										});
								// Passes the remote URL and the message-id file name; the callback
								// above plays from savePath when the task finishes.
								downloadTask.execute(new String[] { remoteUrl,
										fileName});
							}
						} else {
							playVoice(type,msg.localPath, voiceimag);
						}
				}
			}
		});
	}
	
	
	/**
	 * 语音播放
	*/
	private void playVoice(final int type,String Path,ImageView voiceimag) {
		// Stops the previous clip using that clip's row kind, then animates this row's icon before
		// the file is opened.
		if(voiceimag == null || Path == null) return ;
		stopPlaying(voiceType,2);
		//统计信息
		AppConfig.countVoicePlay(context);
		if(type == 5) {
			voiceimag.setImageResource(R.drawable.voice_anim);
		} else if (type == 4) {
			voiceimag.setImageResource(R.drawable.voice_leftanim);
		}
		anim = (AnimationDrawable) voiceimag.getDrawable();  
		anim.start();  
		
		try {
			File file = new File(Path);
			// Only an existing, non-empty file is played; prepare() is synchronous, so the file is
			// ready before start().
			if(file.exists() && file.length() != 0) {
				mMediaPlayer = new MediaPlayer();
				mMediaPlayer.setDataSource(Path);
				mMediaPlayer.prepare();
				mMediaPlayer.start();
				// Records the playing state that stopPlaying and later binds read to reset the
				// right icon.
				isPlay = true;
				playingPath = Path; // 更新路径
				playView = voiceimag; // 获取图标
				voiceType = type;
				// When the clip ends, isPlay is cleared and the icon returns to its idle image for
				// this row's side.
				mMediaPlayer
						.setOnCompletionListener(new OnCompletionListener() {
							@Override
							public void onCompletion(MediaPlayer mp) {
								if (isPlay) {
									isPlay = false;
							    }
								
								anim.stop();
								if (type == 5) {
									playView.setImageResource(R.drawable.qz);
								} else if (type == 4) {
									playView.setImageResource(R.drawable.df3);
								}
							}
						});
			} else {
				// For a missing or empty file, isPlay and playView are set first so that
				// stopPlaying takes its full path and returns the icon to idle.
				isPlay = true;
				playView = voiceimag;
				voiceType = type;
				stopPlaying(type,10);//文件为空
			}
		} catch (Exception e) {
			e.printStackTrace();
			try {
				if(anim != null) {
					anim.stop();
				}
				if(playView != null) {
					//恢复原来要显示的样式
					if (type == 5) {
						playView.setImageResource(R.drawable.qz);
					} else if (type == 4) {
						playView.setImageResource(R.drawable.df3);
					}
				}
			} catch(Exception ex) {
				ex.printStackTrace();
				Toast.makeText(context, context.getResources().getString(R.string.xn_toast_filempty), Toast.LENGTH_SHORT).show();
			}
		}
	}

	
	private void loadGifView(int loadMode,String localPath,String sourceUrl,WebView imageview,int emptyresid) {
		// Loads a GIF into a WebView, passing the local path before the source URL; nothing
		// happens for a null view.
		if(imageview != null) {
			ImageLoader.getInstance(context).load(loadMode,localPath,sourceUrl,null,imageview,0,0,null);
		}
	}

	/**
	 * 绑定图片加载
	 */
	private void loadImageView(int loadMode,String remoteUrl,String localUrl, ImageView imageview,int emptyresid) {
		// A null local path falls back to the remote URL, so the loader gets the same value twice;
		// the empty resource id is passed in both resource slots.
		String local = (localUrl == null) ? remoteUrl : localUrl;
		ImageLoader.getInstance(context).load(loadMode,remoteUrl,local,imageview,null,emptyresid,emptyresid,null);
	}
	
	
	/**
	 * Two modes: with needcancel true the popup offers copy-text and copy-URL buttons that copy
	 * the given strings; with it false only copy-text is shown, and it copies the pressed
	 * TextView's own text and marks it as selected.
	 */
	private void showCopyPopup(final Context actcontext, final View cliv, final String url, final String text,final int msgType,final int pos,boolean needcancel) {
		if (cliv == null) return;
		
		LayoutInflater inflater = (LayoutInflater) actcontext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View mview = inflater.inflate(R.layout.xn_popupwindow_copy, null);
		// Wrap-content size; outside touches are allowed so the popup can close when the user taps
		// elsewhere.
		final PopupWindow popupWindow = new PopupWindow(mview,LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		popupWindow.setOutsideTouchable(true);
		popupWindow.update();

		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		TextView btn_copytext;
		TextView btn_copyurl;
		
		// 获取控件位置
		int location[] = new int[2];
		cliv.getLocationOnScreen(location);
		
		// 让View知道本身要占多大的区域
		mview.measure(View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED), 
				      View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		// 得到View的高，宽
		final int viewHeight = mview.getMeasuredHeight();
		final int viewWeight = mview.getMeasuredWidth();
		// 弹窗位置设置
		int showX=0;
		
		if(msgType == 0) {
			// Centers the popup over the pressed view: x − popupWidth/2 + viewWidth/2. Example: x
			// 100, popup 200, view 300 → 150. Types other than 0 and 1 leave x at 0.
			showX = location[0] - viewWeight / 2 + cliv.getWidth() / 2;
		} else if (msgType == 1) {
			showX = location[0] - viewWeight / 2 + cliv.getWidth() / 2;
		}
		// Raises the popup by four fifths of its height above the view's top edge.
		int showY = location[1] - viewHeight * 4 / 5;
		// The top limit is 50 dp when the activity's bottom layout is gone and 130 dp otherwise; a
		// popup above it is moved down to that limit plus 10 px.
		int minY = DisplayUtil.dipToPx(context,(activity.bottomLayout.getVisibility() == View.GONE) ? 50
				: 130);
		if (showY < minY) {
			showY = minY + 10;
		}
		
		if(needcancel) {
			 btn_copytext = (TextView) mview.findViewById(R.id.btn_copytext);
			 btn_copyurl = (TextView) mview.findViewById(R.id.btn_copyurl);
			 btn_copyurl.setVisibility(View.VISIBLE);
		} else {
			 btn_copytext = (TextView) mview.findViewById(R.id.btn_copytext);
			 btn_copytext.setBackgroundResource(R.drawable.xn_copytext);
			 btn_copyurl = (TextView) mview.findViewById(R.id.btn_copyurl);
			 btn_copyurl.setVisibility(View.GONE);
		}
		popupWindow.showAtLocation(cliv,
			       Gravity.TOP | Gravity.LEFT, showX,
			       showY);

		// Own-text copy mode, used by the text long-press handlers.
		if(!needcancel) {
			btn_copytext.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// 处理选中状态
					if (pos != selectPos) {
						// 判断view中是否有值
					if (clickCopyTextview != null) {
							// 获取上次选中view中的text,将字的背景全部设置为无色
							String strchatcontent = clickCopyTextview.getText().toString();
							final int length = strchatcontent.length();
							Spannable spannable = 
									new SpannableStringBuilder(strchatcontent);
							BackgroundColorSpan span = null;
							span = new BackgroundColorSpan(R.color.xn_transparent); 
							spannable.setSpan(span, 0, length,
									Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							clickCopyTextview.setText(strchatcontent);
						}
					}
					
					// 获取clickview中的text,并将文字颜色设置为红色
					TextView tv = (TextView) cliv;
					String strchatcontent = tv.getText().toString();
					Spannable spannable = 
							new SpannableStringBuilder(strchatcontent);
					ForegroundColorSpan span = null;
					span = new ForegroundColorSpan(R.color.xn_red);
					spannable.setSpan(span, 0, strchatcontent.length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					ClipboardManager cmb = (ClipboardManager) actcontext.getSystemService(Context.CLIPBOARD_SERVICE);
					tv.setText(spannable);
					cmb.setText(strchatcontent.trim());
			   	    selectPos = pos;
					clickCopyTextview = (TextView) cliv;
					notifyDataSetChanged();
					popupWindow.dismiss();
					}
				});
			} else if(needcancel){
				// Copy mode used for cards and links: the text and URL captured when the popup
				// opened are copied trimmed.
				btn_copytext.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						String temptext = text;
						ClipboardManager cmb = (ClipboardManager) actcontext.getSystemService(Context.CLIPBOARD_SERVICE);
						cmb.setText(temptext.trim());
						popupWindow.dismiss();
					}
					});
					btn_copyurl.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						String tempurl = url;
						ClipboardManager cmb = (ClipboardManager) actcontext.getSystemService(Context.CLIPBOARD_SERVICE);
						cmb.setText(tempurl.trim());
						popupWindow.dismiss();
					}
				});
			}
	}
	
	
	/**
	 * 打开网页等
	 * */
	private void openLink(Context context, String tempurl) {
		// Empty URLs are ignored; the first call after a long press only clears isClicked and
		// returns.
		if(tempurl == null || tempurl.trim().length() == 0) return ;
		if(isClicked) {
			isClicked = false;
			return;
		}
		// In callback mode (openMode 1) handleLinkClick forwards the link and nothing is opened
		// here.
		if(handleLinkClick(tempurl)) return;
		/**
		 * 打开外链
		 * */
		if(URLUtil.isNetworkUrl(tempurl) || tempurl.contains("")) {
			session.isJumping = true;
			Intent intent = new Intent(context,XNExplorerActivity.class);
			intent.putExtra("urlintextmsg", tempurl);
			context.startActivity(intent);
		} else {
			// Any other link is offered to the system as ACTION_VIEW, and only if some installed
			// app can handle it; otherwise the tap does nothing.
			Uri dialUri = Uri.parse(tempurl);
			Intent phoneIntent = new Intent(Intent.ACTION_VIEW, dialUri);	
			// 检查手机中是否有可处理该链接的应用
			if (phoneIntent.resolveActivity(context.getPackageManager()) != null) {
				session.isJumping = true;
				phoneIntent.putExtra(Browser.EXTRA_APPLICATION_ID,
						context.getPackageName());
				context.startActivity(phoneIntent);
			} 
		}
	}
	
	/**
	 * 绑定链接的长按复制与点击打开事件
	 */
	private void bindLongClickCopy(View v,final String linkurl,final String text, final int msgType,
			final int pos) {
		// Used for the card's copy area; the link is forwarded or opened on click and offered for
		// copying on long press.
		if (v == null) return;
		v.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// Returning true consumes the long press, so no click follows it.
				showCopyPopup(context,v,linkurl, text,msgType,pos,true);
				return true;
				}
			});
		v.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// With openMode 1 the link goes to both registered listeners as type 1; otherwise
				// it opens in the in-app browser.
				if(chatSettings != null && chatSettings.openMode == 1) {
					if(CallbackHub.getInstance().chatListener != null) {
						CallbackHub.getInstance().chatListener.onLinkClick(1,linkurl.replace("", ""));
					}
					if(CallbackHub.getInstance().errorListener != null) {
						CallbackHub.getInstance().errorListener.onLinkClick(1,linkurl.replace("", ""));
					}
				} else {
					session.isJumping = true;
					Intent intent = new Intent(v.getContext(),XNExplorerActivity.class);
					intent.putExtra("urlintextmsg", linkurl);
					v.getContext().startActivity(intent);
				}
			}
			});
	}
	
	/**
	 * WebView显示Gif
	 * 
	 * */
	private void setupWebView(final WebView wv) {
		// Configured once when a GIF row is inflated; recycled rows keep this setup.
		if (wv == null) {
			return;
		}
		// 如果这两个属性不设置，gif和jpg都放大缩小会不兼容
		wv.getSettings().setUseWideViewPort(true);
		wv.getSettings().setLoadWithOverviewMode(true);
		wv.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		
		wv.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				// getView hides the WebView before each load; it is shown 200 ms after the page
				// finishes, so a recycled row does not flash its previous picture.
				wv.postDelayed(new Runnable() {
					@Override
					public void run() {
						wv.setVisibility(View.VISIBLE);
					}
				}, 200);
				super.onPageFinished(view, url);
			}

			// 重定向时仍在当前WebView中加载
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Redirects stay inside this WebView instead of going to an external browser.
				view.loadUrl(url);
				return true;
			}
		});
		
		wv.loadUrl("about:blank");
	}
	
	/**
	 * 绑定gif图片点击查看
	 * 
	 * */
	private void bindGifTouch(WebView wv,final ImageMessage msg) {
		if(wv == null || msg == null)
			return;
		
		// A click listener would not fire reliably on a WebView, so press time is measured
		// instead: up to 1000 ms between down and up opens the picture viewer.
		wv.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					down = System.currentTimeMillis();
					break;
				case MotionEvent.ACTION_UP:
					up = System.currentTimeMillis();
					if (up - down <= 1000) {
						session.isJumping = true;
						Intent intent = new Intent(context, ShowPictureActivity.class);
						// Each extra falls back to "unknown" when its field is null or blank, so
						// the viewer always receives all three keys.
						if (msg.pictureType != null && msg.pictureType.trim().length() != 0)
							intent.putExtra("picturetype", msg.pictureType);
						else
							intent.putExtra("picturetype", "unknown");
						if (msg.sourceUrl != null && msg.sourceUrl.trim().length() != 0)
							intent.putExtra("picturesource", msg.sourceUrl);
						else
							intent.putExtra("picturesource", "unknown");
						if (msg.localPath != null && msg.localPath.trim().length() != 0)
							intent.putExtra("picturelocal", msg.localPath);
						else
							intent.putExtra("picturelocal", "unknown");
						context.startActivity(intent);
					}
					break;
				}
				// Returning false lets the WebView still handle the touch itself.
				return false;
			}
		});
	}
	
	
	/**
	 * Same extras as the GIF tap, with "unknown" for blank fields.
	 */
	private void bindImageClick(ImageView iv,final ImageMessage msg) {
		
		if(iv == null || msg == null)
			return;
		iv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				session.isJumping = true;
				// 查看大图片
				Intent intent = new Intent(context, ShowPictureActivity.class);
				if (msg.pictureType != null && msg.pictureType.trim().length() != 0)
					intent.putExtra("picturetype", msg.pictureType);
				else
					intent.putExtra("picturetype", "unknown");
				if (msg.sourceUrl != null && msg.sourceUrl.trim().length() != 0)
					intent.putExtra("picturesource", msg.sourceUrl);
				else
					intent.putExtra("picturesource", "unknown");
				if (msg.localPath != null && msg.localPath.trim().length() != 0)
					intent.putExtra("picturelocal", msg.localPath);
				else
					intent.putExtra("picturelocal", "unknown");
				context.startActivity(intent);
			}
		});
	}
	
	/**
	 * 视频点击
	 *
	 * */
	private void bindVideoClick(ImageView iv,final VideoMessage msg){
		// Passes the remote video URL and the local path; the iv argument is not null-checked
		// here.
		iv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				session.isJumping = true;
				// 看视频
				Intent intent = new Intent(context, XNVideoPlayer.class);
				intent.putExtra("videourl", msg.videoUrl);
				intent.putExtra("localpath", msg.videoPath);
				context.startActivity(intent);
			}
		});
	}
		
	
	
	/**
	 * 根据语音长度的不同控制语音条的不同长度
	 */
	private void setVoiceBubbleWidth(RelativeLayout content, TextView textView,EvaluateMessage msg) {
		// Also normalises the message: durations over 60 are flagged as over the limit and stored
		// as 61.
		if (content == null || textView == null || msg == null) {
			return;
		}
		ViewGroup.LayoutParams cl = content.getLayoutParams();
		// A duration of 0 leaves the bubble's layout params as they are.
		if(msg.duration != 0) {
			if(msg.duration > 60) {
				msg.overLimit = true;
				msg.duration = 61;
			} else {
				msg.overLimit = false;
			}
			// Width in dp = screenWidthDp × 8/20 × duration/60 + 60. Example: screen 360 dp,
			// duration 30 → 144 × 0.5 = 72, +60 = 132 dp; duration 61 → 146 + 60 = 206 dp.
			final int bubbleWidth = (int) (DisplayUtil.pxToDip(context, DisplayUtil.getScreenSize(context)[0]) * 8.0F / 20.0F
					* (msg.duration / 60.0F)) + 60;
			cl.width = DisplayUtil.dipToPx(context, bubbleWidth);
			
			content.setLayoutParams(cl);
		}
		// The length label shows only for a non-zero duration and a network source URL; a capped
		// robot message shows "60+" (61 − 1), while other capped messages show 61.
		if(msg.duration != 0 && URLUtil.isNetworkUrl(msg.sourceUrl)) {
			if(msg.overLimit && msg.userId.contains("_ISME9754_T2D_robot")) {
				textView.setText((msg.duration - 1) + "+");
			} else {
				textView.setText(msg.duration + "");
			}
		} else {
			textView.setText("");
		}
	}
	
	/**
	 * With openMode 0 the card opens in the in-app browser; otherwise the link is classified as 1
	 * network, 2 phone, 3 email or 0 other and passed to both registered listeners.
	 */
	private void bindCardClick(RelativeLayout cardRl, final String url) {
		cardRl.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (chatSettings.openMode == 0) {
					session.isJumping = true;
					Intent intent = new Intent(v.getContext(),XNExplorerActivity.class);
					intent.putExtra("urlintextmsg", url);
					v.getContext().startActivity(intent);
				} else {
					int type = 0;
					if (URLUtil.isNetworkUrl(url) || url.contains("")) {
						type = 1;
					} else if (ChatUtil.isPhoneNumber(url)) {
						type = 2;
					} else if (ChatUtil.isEmail(url.replace("", ""))) {
						type = 3;
					}
					if (CallbackHub.getInstance().chatListener != null) {
						CallbackHub.getInstance().chatListener.onLinkClick(type, url.replace("", ""));
					}
					if (CallbackHub.getInstance().errorListener != null) {
						CallbackHub.getInstance().errorListener.onLinkClick(type, url.replace("", ""));
					}
				}
			}
		});
	}
	

	/**
	 * 绑定长按文字信息复制事件
	 */
	private void bindTextLongPress(TextView v,final int msgType,final int pos) {
		// Marks isClicked so the link click fired at the end of the long press is skipped, then
		// opens the popup in own-text copy mode.
		if (v == null)	return;
		v.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				isClicked = true;
				showCopyPopup(context,
						v, "", "",msgType,pos,false);
				return true;
			}
		});
	}
	
	/**
	 * position here is already a message index, because getView converted it before binding.
	 */
	private void setTimeLabel(TextView timelabel,ChatMessage msg,int position) {
		if(timelabel == null || msg == null)
			return ;
		String strlabeltime = formatTimeLabel(msg.time + "",
				position, messages);
		// 根据是否显示时间戳来渲染时间
		if (strlabeltime != null && strlabeltime.trim().length() != 0) {
			timelabel.setVisibility(View.VISIBLE);
			timelabel.setText(strlabeltime);
		} else {
			timelabel.setVisibility(View.GONE);
		}
	}

	/**
	 * 绑定文字信息
	 */
	private void bindTextMessage(TextView tv, final TextMessage msg,final int pos) {
		// Null view or message does nothing; empty content clears the text so a recycled view
		// shows nothing old.
		if(tv == null || msg == null) return ;
		if (TextUtils.isEmpty(msg.content)) {
			tv.setText("");
		} else {
			// When the configured tip keyword occurs in the text, the whole view becomes a keyword
			// trigger with links turned off; otherwise links are made clickable.
			if (chatSettings != null && chatSettings.tipKeyword != null && chatSettings.tipKeyword.trim().length() != 0 && msg.content.contains(chatSettings.tipKeyword)) {
				tv.setAutoLinkMask(0);
				tv.setFocusable(true);
				tv.setOnClickListener(new OnClickListener() {
		            @Override
		            public void onClick(View view) {
		            	try {
		            		// Takes the text from the keyword's first occurrence up to the first
		            		// space; example: content "see KW12 now", keyword "KW" → "KW12".
		            		String splittip = msg.content.substring(msg.content.indexOf(chatSettings.tipKeyword));
		            		if(splittip.contains(" ")) { //截取到空格为止
		            			splittip = splittip.substring(0,splittip.indexOf(" "));
		            		}
			                if(CallbackHub.getInstance().chatListener != null) {
			                	CallbackHub.getInstance().chatListener.onTipClick(splittip,chatSettings.tipKeyword);
			                }
						} catch (Exception e) {
							Toast.makeText(context,context.getResources().getString(R.string.xn_tt_openspecifiedactivity_fail), Toast.LENGTH_SHORT).show();
						}
		            	
		            }
		        });
				
				tv.setText(TextHighlighter.getInstance().highlight(context, msg.content,
						chatSettings.tipKeyword));
			} else {
				// The third argument is a flag, not a row index: callers pass 0, 1 or 9, and
				// setLinkedText reacts only to 0.
				setLinkedText(tv, msg.content, pos);
			}
		}
	}
	
	/**
	 * Callers pass 0 only when the content contains the robot leave-message string, which the
	 * split below depends on.
	 */
	private void setLinkedText(TextView tv,String content,int msgType) {
		if(tv == null || TextUtils.isEmpty(content))
			return ;
		
        // 创建一个 SpannableString对象  
        SpannableStringBuilder sb = new SpannableStringBuilder(content);
        // 设置点击事件  
        List<String> list1 = findUrls(tv,sb.toString());
        // findUrls returns a list here because empty content returned earlier.
        if(list1.size() != 0) {
	        for (final String linkUrl : list1) {
	            ClickableSpan clickableSpan = new ClickableSpan() {  
	                @Override  
	                public void onClick(View widget) {  
	                	Context context = widget.getContext();
	                    openLink(context, linkUrl);
	         	    }
	                
	                @Override
	                public void updateDrawState(TextPaint ds) {  
	                	super.updateDrawState(ds);  
	                    ds.setColor(Color.BLUE);//设置文件颜色  
	                    ds.setUnderlineText(true);//设置下划线  
	                }  
	            };
	            // Each span covers the first occurrence of its URL, so a URL repeated in the text
	            // is linked only where it first appears.
	            int start = content.indexOf(linkUrl);
	            int end = content
	                    .indexOf(linkUrl);
	            sb.setSpan(clickableSpan, start, end + linkUrl.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	        }
        }
        
        if(msgType == 0) {
            // Splitting on the leave-message string makes the first part the text before it; the
            // span covers the two characters right after that part. Example: "abc" followed by the
            // string → span 3 to 5.
            String msgkidu[] = sb.toString().split(context.getResources().getString(R.string.xn_robot_leave_message));
            sb.setSpan(
                new ClickableSpan() {  //发送离线留言
                    @Override  
                    public void onClick(View widget) {  
                    	 // Opens the leave-message screen and marks the session as jumping away.
                    	 session.isJumping = true;
			             Intent intent = new Intent(context,LeaveMsgActivity.class);
			             context.startActivity(intent);
                     }  
                    @Override
                    public void updateDrawState(TextPaint ds) {  
                        super.updateDrawState(ds);
                        ds.setColor(Color.BLUE);//设置文件颜色  
                        ds.setUnderlineText(false);//不显示下划线  
                    }  
			     }, msgkidu[0].length(), msgkidu[0].length() + 2,  
                 Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // Link spans are added before highlighting, so the highlighted text still carries them.
        tv.setText(TextHighlighter.getInstance().highlight(
				context,
				sb));
	}
	
	
	
	/**
	 * Sets up both a long press that copies the given text or URL, and clickable spans for any
	 * links inside the text.
	 */
	private void bindTextCopy(TextView v, final String url, final String text,final int msgType, final int pos) {
		if (v == null)
			return;
		v.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// Marks isClicked so openLink ignores the click that ends this long press.
				isClicked = true;
				// 弹出自定义PopupWindow
				showCopyPopup(context,v, url, text,msgType,pos,true);
				return true;
				}
			});
		
		if (TextUtils.isEmpty(text)) return;
        // 创建一个 SpannableString对象  
        SpannableStringBuilder sb = new SpannableStringBuilder(text);
        // 设置点击事件  
        List<String> list = findUrls(v,sb.toString());
        if(list.size() != 0) {
	        for (final String linkUrl : list) {
	            ClickableSpan clickableSpan = new ClickableSpan() {  
	                @Override  
	                public void onClick(View widget) {  
	                    openLink(widget.getContext(), linkUrl);
	         	            }
	                
	                @Override
	                public void updateDrawState(TextPaint ds) {  
	                	super.updateDrawState(ds);  
	                    ds.setColor(Color.BLUE);//设置文件颜色  
	                    ds.setUnderlineText(true);//设置下划线  
	                }  
	            };
	            int start = text.indexOf(linkUrl);
	            int end = text
	                    .indexOf(linkUrl);
	            sb.setSpan(clickableSpan, start, end + linkUrl.length(),
	                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	        }	        
        }
        // LinkMovementMethod is what delivers taps to the ClickableSpans; without it the spans
        // only draw.
        v.setMovementMethod(LinkMovementMethod.getInstance());
        v.setText(sb);
	}
	
	/**
	 * Menu item span: instead of opening a URL, a click sends the stored text to the chat as a
	 * type 20 request that is neither hidden, saved nor transferred.
	 */
	private class PlainUrlSpan extends URLSpan {

        private String   url;

        public PlainUrlSpan(String url) {
            super(url);
            this.url = url;
        }

        @Override
        public void onClick(View view) {
        	ChatRequest re = new ChatRequest();
        	re.content = url;
        	re.type = 20;
        	re.extra = "";
        	re.hidden = false;
        	re.saved = false;
        	re.transfer = false;
        	ChatManager.getInstance().sendRequest(re);
        }

        @Override
        public void updateDrawState(TextPaint paint) {
        	// Drawn in the robot list color without an underline, unlike the blue underlined link
        	// spans.
        	paint.setColor(context.getResources().getColor(R.color.xn_robot_listtext));
            paint.setUnderlineText(false);	
    	}
    }
	
	
	/**
	 * Used for menu messages: strs are the content lines, each bracketed line already cut to start
	 * at its "[".
	 */
	private void setRichText(TextView tv,String content,String[] strs) {
		// The first setText runs with whatever auto-link mask the view has; this method leaves the
		// mask at Linkify.ALL, so on later binds URLSpans appear here.
		tv.setText(content);
		CharSequence text = tv.getText();
		SpannableStringBuilder ssb = new SpannableStringBuilder(text);
		if (text instanceof Spannable) {
			int end = text.length();
			Spannable sp = (Spannable) tv.getText();
			URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);

			// Existing spans are dropped, and links are re-added only when auto-linking found at
			// least one URL; then every findUrls match gets a blue underlined span at its first
			// occurrence.
			ssb.clearSpans();

		    List<String> list2 = findUrls(tv,sp.toString());

			if(urls.length != 0) {
				for (final String linkUrl : list2) {
					ClickableSpan clickableSpan = new ClickableSpan() {
						@Override
						public void onClick(View widget) {
							Context context = widget.getContext();
							openLink(context, linkUrl);
						}

						@Override
						public void updateDrawState(TextPaint ds) {
							super.updateDrawState(ds);
							ds.setColor(Color.BLUE);//设置文件颜色
							ds.setUnderlineText(true);//设置下划线
						}
					};
					ssb.setSpan(clickableSpan, sp.toString().indexOf(linkUrl), sp.toString().indexOf(linkUrl) + linkUrl.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
				}
			}
		}
		
		// If the first line is a bracketed item, every line is checked; otherwise the first line
		// is treated as a title and skipped.
		if(strs[0].toString().contains("[")) {
			for(int i=0;i<strs.length;i++) {
				if(strs[i].contains("[")) {
					// The item's position in the shown text; not found falls back to 0.
					int pos = text.toString().indexOf(strs[i]);
					if(pos < 0) pos = 0;
					// The value sent is the text after the first "]", trimmed; example "[1] Check
					// order" sends "Check order".
					String sendValue = strs[i].substring(strs[i].toString().indexOf("]") + 1).trim();
					PlainUrlSpan span = new PlainUrlSpan(sendValue);
					ssb.setSpan(span, pos, pos + strs[i].length(),Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
				}
			}
		} else {
			for(int i=1;i<strs.length;i++) {
				if(strs[i].contains("[")) {
					int pos = text.toString().indexOf(strs[i]);
					if(pos < 0) pos = 0;
					String sendValue = strs[i].substring(strs[i].toString().indexOf("]") + 1).trim();
					PlainUrlSpan span = new PlainUrlSpan(sendValue);
					ssb.setSpan(span, pos, pos + strs[i].length(),Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
				}
			}
		}
		// The mask is cleared before the final setText so auto-linking does not replace the custom
		// spans, then restored for the next bind.
		tv.setAutoLinkMask(0);
	    tv.setText(ssb);
		tv.setAutoLinkMask(Linkify.ALL);
	}
	

	/**
	 * Holders cache each row kind's child views; recycling keeps views per kind, so a
	 * convertView's tag is always the holder of the same kind.
	 */
	class SystemHolder {
		public TextView GoodsInfo;
		public RelativeLayout rl_system;
	}

	/**
	 * Serves the plain-text, menu, card-in-text and leave-message variants of a left text row,
	 * which share one layout and switch parts on and off.
	 */
	class TextLeftHolder {
		public RelativeLayout rl_sendcontent;
		public TextView l_text_uname;
		public TextView tv_sendtime;
		public TextView tv_chatcontent;
		public CustomImageView div_userhead;
		public RelativeLayout xncard;
		public ImageView cardImg;
		public TextView cardTitle;
		public TextView cardDescription;
		public LinearLayout copyurl;
		public TextView foreText;
		public View gray_line;
		public RelativeLayout rl_systype;
		public TextView tv_after;
		public TextView tv_before;
		public TextView tv_leaveinfo;
		public RobotTextView msgTitle;
		public RelativeLayout msg_listRL;
	}

	class ImageLeftHolder {
		public TextView tv_sendtime;
		public TextView l_image_uname;
		public ImageView l_image;
		public ImageView l_chatemo;
		public CustomImageView div_userhead;
	}

	class ImageRightHolder {
		public TextView tv_sendtime;
		public ImageView r_image;
		public ImageView r_chatemo;
		public CustomImageView div_userhead;
		public ProgressBar iv_image_sendfailed;
		public ImageView iv_image_sendfalsefile;
	}
	
	class GifLeftHolder {
		public TextView tv_sendtime;
		public TextView l_gif_uname;
		public ImageView div_userhead;
		public WebView wv_picture;
		public RelativeLayout rl_picture;
	}

	class GifRightHolder {
		public TextView tv_sendtime;
		public ImageView div_userhead;
		public WebView wv_picture;
		public RelativeLayout rl_picture;
		public ProgressBar iv_gif_sendfailed;
		public ImageView iv_gif_sendfalsefile;
	}
	
	class VoiceLeftHolder {
		public TextView tv_sendtime;
		public TextView l_voice_uname;
		public CustomImageView div_userhead;
		public TextView tv_length;
		public RelativeLayout i_tv_chatccl;
		public ImageView iv_chatting_l;
	}

	class VoiceRightHolder {
		public TextView tv_sendtime;
		public TextView tv_length;
		public RelativeLayout i_tv_chatcc;
		public ImageView iv_chatting_r;
		public CustomImageView div_userhead;
		public ProgressBar iv_voice_sendfailed;
		public ImageView iv_voice_sendfalsefile;
	}

	/**
	 * Inflates the same layout as TextLeftHolder but is kind 9, so its views never receive a
	 * TextLeftHolder tag.
	 */
	class CardLeftHolder {
		public RelativeLayout rl_sendcontent;
		public TextView l_text_uname;
		public TextView tv_sendtime;
		public TextView tv_chatcontent;
		public CustomImageView div_userhead;
		public RelativeLayout xncard;
		public ImageView cardImg;
		public TextView cardTitle;
		public TextView cardDescription;
		public LinearLayout copyurl;
		public TextView foreText;
		public View gray_line;
	}

	class TextRightHolder {
		public TextView tv_rt_sendtext;
		public TextView tv_rt_sendtime;
		public CustomImageView div_userhead;
		public ProgressBar iv_text_sendfailed;
		public ImageView iv_text_sendfalsefile;
	}

	/**
	 * rl_sendcontent is rebuilt with a new child on every bind.
	 */
	class CustomMsgRightHolder {
		public RelativeLayout rl_sendcontent;
		public TextView tv_rt_sendtime;
		public CustomImageView div_userhead;
		public ProgressBar iv_text_sendfailed;
		public ImageView iv_text_sendfalsefile;
	}
	
	class VideoRightHolder {
		public TextView tv_sendtime;
		public ImageView right_vv;
		public CustomImageView div_userhead;
		public ProgressBar iv_video_sendfailed;
		public ImageView iv_video_sendfalsefile;
	}
	
	
	/**
	 * Returns true when openMode is 1, after classifying the link (1 network, 2 phone, 3 email, 0
	 * other) and passing it to both listeners; returns false so the caller opens it itself.
	 */
	private boolean handleLinkClick(String linkurl) {
		if(chatSettings != null && chatSettings.openMode == 1) {		
			int type = 0;
			if(URLUtil.isNetworkUrl(linkurl) 
					|| linkurl.contains("")) {	
				type = 1;
			} else if (ChatUtil.isPhoneNumber(linkurl)) {
				type = 2;
			} else if (ChatUtil.isEmail(linkurl.replace("", ""))) {
				type = 3;
			}
			
	        if(CallbackHub.getInstance().chatListener != null) {
	        	CallbackHub.getInstance().chatListener.onLinkClick(type,linkurl);
	        }
	        if(CallbackHub.getInstance().errorListener != null) {
	        	CallbackHub.getInstance().errorListener.onLinkClick(type,linkurl);
	        }
	        return true;
    	}
		return false;
	}
	
	/*分页处理函数*/
	private int getHiddenCount() {
		// Number of older messages scrolled out of the page; example 50 messages with 20 visible →
		// 30, so row 0 shows message 30.
		return messages.size() - recentCount;
	}
	
	public int getVisibleCount() {
		if (messages == null) 	{
			return 0;
		}
		// min(page size, message count); example page 20 with 7 messages → 7, so none are hidden.
		recentCount = (maxrecent_chatCount <= messages.size() ? maxrecent_chatCount : messages.size());
		return recentCount;
	}

	/**
	 * Converts a row position to an index in messages; valid after getCount has refreshed
	 * recentCount.
	 */
	public int messageIndex(int muiIndex) {
		int hiddenCount = getHiddenCount();
		return hiddenCount + muiIndex;
	}
	
	
	/**
	 * Does nothing unless a clip is marked playing; type picks which idle icon playView gets back.
	 */
	public void stopPlaying(int type,int status) {
		if(!isPlay) return ;
		if(mMediaPlayer.isPlaying()) {
			mMediaPlayer.stop();
		}
		isPlay = false;
		anim.stop();
		if(type == 5) {
			playView.setImageResource(R.drawable.qz);
		} else if(type == 4) {
			playView.setImageResource(R.drawable.df3);
		}
	}
	
	public void resetPlaying() {
		// Stops using the row kind of the clip last played, for callers outside the adapter.
		stopPlaying(voiceType,1);
	}
	
	
	public void setPageSize(int pageSize) { 
		// Applies from the next getCount; the caller must refresh the list to see it.
		maxrecent_chatCount = pageSize;
	} 

	@Override
	public int getCount() {
		return getVisibleCount();
	}

	@Override
	public Object getItem(int postion) {
		return messages.get(messageIndex(postion));
	}

	@Override
	public long getItemId(int postion) {
		// The message index serves as the id, so ids shift when older messages enter the window.
		return messageIndex(postion);
	}

	@Override
	public int getItemViewType(int position) {
		// Position is mapped first, so the kind belongs to the same message getView will draw.
		return getMessageViewType(messages, messageIndex(position));
	}

	@Override
	public int getViewTypeCount() { 
		// Kinds must lie in 0 to 14; the -1 for unknown messages is AdapterView's ignore value, so
		// such rows are not recycled.
		return 15;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Default avatar resources apply only when viewerRole is 0; in role 1 resource 0 is
		// passed.
		int kefuid = 0,userid = 0;
		if (viewerRole == 0) {
			kefuid = R.drawable.kefu;
			userid = R.drawable.visitor;
		}
		ImageMessage im = null;
		// From here position is a message index, which is what setTimeLabel and the click handlers
		// receive.
		position = messageIndex(position);
		ChatMessage msg = messages.get(position);
		EvaluateMessage voicemessge = null;
		
		// A known sender with a non-empty head icon overrides the icon and URL stored on the
		// message.
		final PeerInfo peerInfo = remoteUsers.get(msg.userId);
	    if (peerInfo != null && 
		    peerInfo.headIcon != null && peerInfo.headIcon.trim().length() != 0) {
            	msg.headIcon = remoteUsers.get(msg.userId).headIcon;
            	msg.headUrl = remoteUsers.get(msg.userId).headUrl;
        } 
	    // In role 0, visitor rows drop the stored avatar and use the configured one: headIcon with
	    // headUrl, or headIcon with a configured prefix, or headUrl alone.
	    if(viewerRole == 0 && DisplayUtil.isVisitorId(msg.userId)) {
            	msg.headIcon = null;
            	msg.headUrl = "";
            	if(chatSettings != null) {
                	if(chatSettings.headIcon != null && chatSettings.headIcon.trim().length() != 0) {
                		msg.headIcon = chatSettings.headIcon;
                		if(chatSettings.headUrl != null && chatSettings.headUrl.trim().length() != 0) {
                			msg.headUrl = chatSettings.headUrl;
                    	} else {
                    		msg.headUrl = AppConfig.getConfigMap().get("") + chatSettings.headIcon;
                    	}
               	} else if (chatSettings.headUrl != null && chatSettings.headUrl.trim().length() != 0) {
                    	msg.headUrl = chatSettings.headUrl;
                }
            }
       }
		
		// The kind is recomputed from the message index, matching getItemViewType for this row.
		switch (getMessageViewType(messages, position)) {
		
		case 0: //文本-左
			final TextMessage textMessage = (TextMessage) msg;
			TextLeftHolder tolholder = null;
			try {
				if (convertView == null) {
					tolholder = new TextLeftHolder();
					convertView = inflater.inflate(R.layout.xn_chatting_item_msg_text_left, null);
					tolholder.rl_sendcontent = (RelativeLayout) convertView.findViewById(R.id.rl_lt_sendcontent);
					tolholder.tv_sendtime = (TextView) convertView.findViewById(R.id.tv_lt_sendtime);
					tolholder.tv_chatcontent = (TextView) convertView.findViewById(R.id.tv_chatcontent);
					tolholder.l_text_uname = (TextView) convertView.findViewById(R.id.l_text_uname);
					tolholder.div_userhead = (CustomImageView) convertView.findViewById(R.id.div_userhead);
					tolholder.gray_line = (View) convertView.findViewById(R.id.gray_line);
					tolholder.foreText = (TextView) convertView.findViewById(R.id.foreText);
					tolholder.cardTitle = (TextView) convertView.findViewById(R.id.cardTitle);
					tolholder.cardImg = (ImageView) convertView.findViewById(R.id.cardImg);
					tolholder.copyurl = (LinearLayout) convertView.findViewById(R.id.copyurl);
					tolholder.xncard = (RelativeLayout) convertView.findViewById(R.id.xncard);
					tolholder.cardDescription = (TextView) convertView.findViewById(R.id.cardDescription);
					tolholder.rl_systype = (RelativeLayout) convertView.findViewById(R.id.rl_systype);
					tolholder.tv_after = (TextView) convertView.findViewById(R.id.tv_after);
					tolholder.tv_before = (TextView) convertView.findViewById(R.id.tv_before);
					tolholder.tv_leaveinfo = (TextView) convertView.findViewById(R.id.tv_leaveinfo);
					tolholder.msgTitle = (RobotTextView) convertView.findViewById(R.id.msgTitle);
					tolholder.msg_listRL = (RelativeLayout) convertView.findViewById(R.id.msg_listRL);
					convertView.setTag(tolholder);
				} else {
					tolholder = (TextLeftHolder) convertView.getTag();
				}
				final String leavemsg = context.getResources().getString(R.string.xn_robot_leave_message);
				// Each response type is reported once per message (2 → event 11, 3 → 23, 4 → 10);
				// the reported flag stops repeats when the row is rebound.
				if(!textMessage.reported) {
					if(textMessage.responseType == 2) {
						ChatManager.getInstance().reportEvent(11);
					}
					if(textMessage.responseType == 3) {
						ChatManager.getInstance().reportEvent(23);
					}
					if(textMessage.responseType == 4) {
						ChatManager.getInstance().reportEvent(10);
					}
					textMessage.reported = true;
				}
				// Leave-message replies pass flag 0 so setLinkedText makes the leave-message words
				// clickable.
				if(textMessage.responseType != 0 && textMessage.content.contains(leavemsg)) { //含留言提示
					tolholder.tv_chatcontent.setVisibility(View.VISIBLE);
					loadImageView(1,textMessage.headUrl,textMessage.headIcon,tolholder.div_userhead,kefuid);
					setTimeLabel(tolholder.tv_sendtime,textMessage,position);
					bindTextMessage(tolholder.tv_chatcontent,textMessage,0);
					tolholder.tv_chatcontent.setMovementMethod(LinkMovementMethod.getInstance());
				} else {
					// Connect prompt: the three characters after promptText become a link.
					// Clicking sends requestText with resetSerial when the active flag is set,
					// else when booted is set, clearing whichever flag it used so the request goes
					// out once.
					if(textMessage.isConnectPrompt) {
						SpannableString spanchat = new SpannableString(textMessage.content);
						spanchat.setSpan(new ClickableSpan() {
				               @Override  
				               public void onClick(View widget) {
				            	   if(ChatSettings.getInstance().active) {
						                ChatRequest re = new ChatRequest();
										re.content = textMessage.requestText;
										re.type = 20;
										re.extra = "";
										re.hidden = false;
										re.saved = false;
										re.transfer = false;
										re.resetSerial = true;
										ChatSettings.getInstance().active = false;
										ChatManager.getInstance().sendRequest(re);
									} else if(ChatSettings.getInstance().booted)  {
										ChatRequest re = new ChatRequest();
										re.content = textMessage.requestText;
										re.type = 20;
										re.extra = "";
										re.hidden = false;
										re.saved = false;
										re.transfer = false;
										re.resetSerial = true;
										ChatSettings.getInstance().booted = false;
										ChatManager.getInstance().sendRequest(re);
								   }
				               }
				               @Override
				               public void updateDrawState(TextPaint ds) {  
	                    				super.updateDrawState(ds);  
	                        			ds.setColor(Color.BLUE);//设置文件颜色  
			                            ds.setUnderlineText(false);//不显示下划线  
			                    }  
				            }, textMessage.promptText.length(), textMessage.promptText.length() + 3,  
			                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						tolholder.tv_chatcontent.setMovementMethod(LinkMovementMethod.getInstance());
					    tolholder.tv_chatcontent.setText(spanchat);
					} else {
						// Menu message: only the list area is shown; each line holding "[" is cut
						// to start at its first "[" before setRichText builds item spans.
						if(textMessage.isMenu) { //列表消息
							tolholder.xncard.setVisibility(View.GONE);
							tolholder.tv_chatcontent.setVisibility(View.GONE);
							tolholder.msg_listRL.setVisibility(View.VISIBLE);
							tolholder.rl_systype.setVisibility(View.GONE);
							tolholder.l_text_uname.setText(textMessage.userName);
							loadImageView(1,textMessage.headUrl,textMessage.headIcon,tolholder.div_userhead,kefuid);
							tolholder.msgTitle.setMovementMethod(LinkMovementMethod.getInstance());
							String[] strs2 = null;
							// The trimmed content is written back into the message, so later binds
							// see it trimmed.
							textMessage.content = textMessage.content.trim();
							if(textMessage.content.indexOf("\n") > textMessage.content.indexOf("[")) {
								strs2 = textMessage.content.split("\n");
								for(int i=0;i<strs2.length;i++) {
									if(strs2[i].contains("[")) {
										strs2[i] = strs2[i].substring(strs2[i].toString().indexOf("["));
									}
								}
						     } else {
								 strs2 = textMessage.content.split("\n");
								 for(int i=0;i<strs2.length;i++) {
										if(strs2[i].contains("[")) {
											strs2[i] = strs2[i].substring(strs2[i].toString().indexOf("["));
										}
									}
						    }
							setRichText(tolholder.msgTitle,textMessage.content,strs2);
						} else if (textMessage.isCard){
							tolholder.tv_chatcontent.setVisibility(View.GONE);
							tolholder.xncard.setVisibility(View.VISIBLE);
							tolholder.msg_listRL.setVisibility(View.GONE);
							tolholder.rl_systype.setVisibility(View.GONE);
							if(null != textMessage.userName) {
								tolholder.l_text_uname.setText(textMessage.userName);
							}
							
							loadImageView(1,textMessage.headUrl,textMessage.headIcon,tolholder.div_userhead,kefuid);
							setTimeLabel(tolholder.tv_sendtime,textMessage,position);
							if(textMessage.hideForeText) {
								tolholder.gray_line.setVisibility(View.GONE);
								tolholder.foreText.setVisibility(View.GONE);
							} else {
								tolholder.gray_line.setVisibility(View.VISIBLE);
								tolholder.foreText.setVisibility(View.VISIBLE);
								tolholder.foreText.setText(textMessage.foreText);
								bindTextCopy(tolholder.foreText,textMessage.cardUrl,textMessage.content,0,position);
							}
							
							Logger.debug(""+textMessage.content+",cardTitle=" +
									textMessage.cardTitle + ",description=" +
									textMessage.cardDescription + ",imageurl=" + textMessage.cardImage);
							// Card images use load mode 4 with the failed resource as fallback.
							loadImageView(4,textMessage.cardImage,textMessage.cardImage,tolholder.cardImg,R.drawable.failed);
							
							if (!TextUtils.isEmpty(textMessage.cardTitle)) {
								tolholder.cardTitle.setVisibility(View.VISIBLE);
								tolholder.cardTitle.setText(textMessage.cardTitle);
						    } else {
						    	tolholder.cardTitle.setVisibility(View.INVISIBLE);
						    }
						    
						    if (!TextUtils.isEmpty(textMessage.cardDescription)) {
						    	tolholder.cardDescription.setVisibility(View.VISIBLE);
						    	tolholder.cardDescription.setText(textMessage.cardDescription);
						    } else {
						    	tolholder.cardDescription.setVisibility(View.INVISIBLE);
						    }
						    bindLongClickCopy(tolholder.copyurl,textMessage.cardUrl,textMessage.content,0,position);
						} else {
							tolholder.xncard.setVisibility(View.GONE);
							tolholder.tv_chatcontent.setVisibility(View.VISIBLE);
							tolholder.msg_listRL.setVisibility(View.GONE);
							if (textMessage.userName != null) {
								tolholder.l_text_uname.setText(textMessage.userName);
							}
							bindTextLongPress(tolholder.tv_chatcontent,0,position);
							loadImageView(1,textMessage.headUrl,textMessage.headIcon,tolholder.div_userhead,kefuid);
							Logger.debug("","" + textMessage.userId + "," +
									 textMessage.content + "," + textMessage.headUrl + "," + textMessage.headIcon);
							
							setTimeLabel(tolholder.tv_sendtime,textMessage,position);	
							
							bindTextMessage(tolholder.tv_chatcontent,textMessage,9);
							tolholder.tv_chatcontent.setMovementMethod(LinkMovementMethod.getInstance());
						}
					}
	            }
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;	
		case 1: // 文本-右
			final TextMessage textMessageRight = (TextMessage) msg;	
			
			TextRightHolder rtholder = null;
			try {
				if (convertView == null) {
					rtholder = new TextRightHolder();
					convertView = inflater.inflate(R.layout.xn_chatting_item_msg_text_right, null);
					rtholder.tv_rt_sendtime = (TextView) convertView.findViewById(R.id.tv_rt_sendtime);
					rtholder.tv_rt_sendtext = (TextView) convertView.findViewById(R.id.sdk_tv_chatcontent);
					rtholder.div_userhead = (CustomImageView) convertView.findViewById(R.id.iv_rt_userhead);
					rtholder.iv_text_sendfailed = (ProgressBar) convertView.findViewById(R.id.pb_text);
					rtholder.iv_text_sendfalsefile = (ImageView) convertView.findViewById(R.id.iv_rt_false);
					convertView.setTag(rtholder);
				} else {
					rtholder = (TextRightHolder) convertView.getTag();
				}
				bindTextLongPress(rtholder.tv_rt_sendtext,1,position);
				Logger.debug("","" + textMessageRight.userId + "," +
						 textMessageRight.content + "," + textMessageRight.headUrl + "," + textMessageRight.headIcon);

				loadImageView(1,textMessageRight.headUrl,textMessageRight.headIcon,rtholder.div_userhead,userid);
				
				// Right rows load the avatar, then defaultAvatar, when set, replaces it.
				if(defaultAvatar != null) {
					rtholder.div_userhead.setImageBitmap(defaultAvatar);
				}
				
				setTimeLabel(rtholder.tv_rt_sendtime,textMessageRight,position);
				// Flag 1 makes links clickable without the leave-message span.
				bindTextMessage(rtholder.tv_rt_sendtext, textMessageRight, 1);
				rtholder.tv_rt_sendtext.setMovementMethod(LinkMovementMethod.getInstance());
				bindSendState(textMessageRight, rtholder.iv_text_sendfailed, rtholder.iv_text_sendfalsefile);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 2: // 图片-左
			im = (ImageMessage) msg;
			// Without a thumbnail path the row is not built, and convertView stays as passed in.
			if (im.thumbPath != null && im.thumbPath.trim().length() != 0) {
				ImageLeftHolder limageholder = null;
				try {
					if (convertView == null) {
						limageholder = new ImageLeftHolder();
						convertView = inflater.inflate(R.layout.xn_chatting_item_msg_image_left, null);
						limageholder.tv_sendtime = (TextView) convertView.findViewById(R.id.tv_li_sendtime);
						limageholder.l_image_uname = (TextView) convertView.findViewById(R.id.l_image_uname);
						limageholder.l_image = (ImageView) convertView.findViewById(R.id.l_tv_chatimage);
						limageholder.l_chatemo = (ImageView) convertView.findViewById(R.id.l_chatemo);
						limageholder.div_userhead = (CustomImageView)convertView.findViewById(R.id.iv_userhead);
						convertView.setTag(limageholder);
					} else {
						limageholder = (ImageLeftHolder) convertView.getTag();
					}
					limageholder.l_image_uname.setText(im.userName);
					loadImageView(1,im.headUrl,im.headIcon,limageholder.div_userhead,kefuid);
					
					setTimeLabel(limageholder.tv_sendtime,im,position);
					// Emotions show the full image from local path or source in the emotion view;
					// other images show the thumbnail in the main image view, which alone gets the
					// click.
					if (im.emotionFlag == 1) {
						limageholder.l_chatemo.setVisibility(View.VISIBLE);
						limageholder.l_chatemo.setImageResource(R.drawable.pic_icon);
						limageholder.l_image.setVisibility(View.GONE);
						loadImageView(2,im.localPath,im.sourceUrl,limageholder.l_chatemo,R.drawable.pic_icon);
					} else {
						limageholder.l_image.setVisibility(View.VISIBLE);
						limageholder.l_image.setImageResource(R.drawable.pic_icon);
						limageholder.l_chatemo.setVisibility(View.GONE);
						loadImageView(2,im.thumbUrl,im.thumbPath,limageholder.l_image,R.drawable.pic_icon);
					}
					bindImageClick(limageholder.l_image, im);
				} catch (Exception e) {
					e.printStackTrace();
				}
		    } 
			break;
		case 3: // 图片-右
			im = (ImageMessage) msg;
			ImageRightHolder iholder = null;
			try {
				if (convertView == null) {
					iholder = new ImageRightHolder();
					convertView = inflater.inflate(R.layout.xn_chatting_item_msg_image_right, null);
					iholder.tv_sendtime = (TextView) convertView.findViewById(R.id.tv_ri_sendtime);
					iholder.r_image = (ImageView) convertView.findViewById(R.id.i_tv_chatimage);
					iholder.div_userhead = (CustomImageView) convertView
							.findViewById(R.id.iv_ri_userhead);
					iholder.r_chatemo = (ImageView) convertView
							.findViewById(R.id.r_chatemo);
					
					iholder.iv_image_sendfailed = (ProgressBar) convertView
							.findViewById(R.id.pb_imagei);
					iholder.iv_image_sendfalsefile = (ImageView) convertView
							.findViewById(R.id.iv_ri_falsei);
					convertView.setTag(iholder);
				} else {
					iholder = (ImageRightHolder) convertView.getTag();
				}
				setTimeLabel(iholder.tv_sendtime,im,position);
				// Same emotion or thumbnail choice as the left row.
				if (im.emotionFlag == 1) {
					iholder.r_chatemo.setVisibility(View.VISIBLE);
					iholder.r_chatemo.setImageResource(R.drawable.pic_icon);
					iholder.r_image.setVisibility(View.GONE);
					loadImageView(2,im.localPath,im.sourceUrl,iholder.r_chatemo,R.drawable.pic_icon);
				} else {
					iholder.r_chatemo.setVisibility(View.GONE);
					iholder.r_chatemo.setImageResource(R.drawable.pic_icon);
					iholder.r_image.setVisibility(View.VISIBLE);
					loadImageView(2,im.thumbUrl,im.thumbPath,iholder.r_image,R.drawable.pic_icon);
				}
				
				loadImageView(1,im.headUrl,im.headIcon,iholder.div_userhead,userid);
				if(defaultAvatar != null) {
					iholder.div_userhead.setImageBitmap(defaultAvatar);
				}
				bindImageClick(iholder.r_image, im);
				bindSendState(im, iholder.iv_image_sendfailed,iholder.iv_image_sendfalsefile);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;	
		case 4: // 语音-左
			voicemessge = (EvaluateMessage) msg;
			// Without a remote URL the row is not built, and convertView stays as passed in.
			if (voicemessge.remoteUrl != null
					&& voicemessge.remoteUrl.trim().length() != 0) {
				VoiceLeftHolder vlholder = null;

				try {
					if (convertView == null) {
						vlholder = new VoiceLeftHolder();
						convertView = inflater.inflate(
								R.layout.xn_chatting_item_msg_voice_left, null);
						vlholder.tv_sendtime = (TextView) convertView
								.findViewById(R.id.tv_lv_sendtime);
						vlholder.l_voice_uname = (TextView) convertView.findViewById(R.id.l_voice_uname);
						vlholder.i_tv_chatccl = (RelativeLayout) convertView
								.findViewById(R.id.i_tv_chatccl);
						vlholder.iv_chatting_l = (ImageView) convertView
								.findViewById(R.id.iv_chatting_l);
						vlholder.div_userhead = (CustomImageView)convertView.findViewById(R.id.iv_lv_userhead);
						vlholder.tv_length = (TextView) convertView
								.findViewById(R.id.tv_length_l);
						convertView.setTag(vlholder);
					} else {
						vlholder = (VoiceLeftHolder) convertView.getTag();
					}
					
					vlholder.l_voice_uname.setText(voicemessge.userName);
					loadImageView(1,voicemessge.headUrl,voicemessge.headIcon,vlholder.div_userhead,kefuid);
					setTimeLabel(vlholder.tv_sendtime,voicemessge,position);
					// Width is set before the click binding, so a capped duration is already
					// stored as 61 when the row is bound.
					setVoiceBubbleWidth(vlholder.i_tv_chatccl,
							vlholder.tv_length, voicemessge);
					bindVoiceClick(4,vlholder.i_tv_chatccl,
							vlholder.iv_chatting_l, voicemessge,position);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;	
		case 5: // 语音-右
			voicemessge = (EvaluateMessage) msg;
			VoiceRightHolder vtholder = null;
			try {
				if (convertView == null) {
					vtholder = new VoiceRightHolder();
					convertView = inflater.inflate(
							R.layout.xn_chatting_item_msg_voice_right, null);
					vtholder.tv_sendtime = (TextView) convertView
							.findViewById(R.id.tv_rv_sendtime);
					vtholder.i_tv_chatcc = (RelativeLayout) convertView
							.findViewById(R.id.i_tv_chatcc);
					vtholder.iv_chatting_r = (ImageView) convertView
							.findViewById(R.id.iv_chatting_r);
					vtholder.div_userhead = (CustomImageView) convertView
							.findViewById(R.id.iv_rv_userhead);
					vtholder.tv_length = (TextView) convertView.findViewById(R.id.tv_length_r);
					vtholder.iv_voice_sendfailed = (ProgressBar) convertView
							.findViewById(R.id.pb_voice);
					vtholder.iv_voice_sendfalsefile = (ImageView) convertView
							.findViewById(R.id.iv_rv_false);
					convertView.setTag(vtholder);
				} else {
					vtholder = (VoiceRightHolder) convertView.getTag();
				}
				loadImageView(1,voicemessge.headUrl,voicemessge.headIcon,vtholder.div_userhead,userid);
				if(defaultAvatar != null) {
					vtholder.div_userhead.setImageBitmap(defaultAvatar);
				}
				// Same bubble sizing and playback binding as the left row, plus the send-state
				// indicators.
				setVoiceBubbleWidth(vtholder.i_tv_chatcc,vtholder.tv_length, voicemessge);
				setTimeLabel(vtholder.tv_sendtime,voicemessge,position);
				bindVoiceClick(5,vtholder.i_tv_chatcc,
						vtholder.iv_chatting_r, voicemessge,position);
				bindSendState(voicemessge, vtholder.iv_voice_sendfailed,vtholder.iv_voice_sendfalsefile);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 6: // 动图-左
			im = (ImageMessage) msg;
			// Without a source URL the GIF row is not built, and convertView stays as passed in.
			if (im.sourceUrl != null && im.sourceUrl.trim().length() != 0) {
				GifLeftHolder wvlolder = null;
				
				try {
					if (convertView == null) {
						wvlolder = new GifLeftHolder();
						convertView = inflater.inflate(R.layout.xn_chatting_item_msg_gif_left,null);
						wvlolder.tv_sendtime = (TextView) convertView.findViewById(R.id.tv_l_gif_sendtime);
						wvlolder.l_gif_uname = (TextView) convertView.findViewById(R.id.l_gif_uname);
						wvlolder.div_userhead = (ImageView) convertView.findViewById(R.id.iv_l_gif_userhead);
						wvlolder.rl_picture = (RelativeLayout) convertView.findViewById(R.id.rl_l_gif_picture);
						wvlolder.wv_picture = (WebView) convertView.findViewById(R.id.wv_l_gif_picture);
						setupWebView(wvlolder.wv_picture);
						convertView.setTag(wvlolder);
					} else {// 取出holder
						wvlolder = (GifLeftHolder) convertView.getTag();
					}
					// Hidden until setupWebView's page-finished handler shows it, so the previous
					// GIF is not shown during loading.
					wvlolder.wv_picture.setVisibility(View.INVISIBLE);
					
					wvlolder.l_gif_uname.setText(im.userName);
					loadImageView(1,im.headUrl,im.headIcon,wvlolder.div_userhead,kefuid);
					setTimeLabel(wvlolder.tv_sendtime,im,position);
					loadGifView(5,im.localPath,im.sourceUrl,wvlolder.wv_picture,R.drawable.pic_icon);
					bindGifTouch(wvlolder.wv_picture, im);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		case 7: // 动图-右
			im = (ImageMessage) msg;
			GifRightHolder wvrholder = null;
			try {
				if (convertView == null) {
					wvrholder = new GifRightHolder();
					convertView = inflater.inflate(R.layout.xn_chatting_item_msg_gif_right, null);
					wvrholder.tv_sendtime = (TextView) convertView
							.findViewById(R.id.tv_r_gif_sendtime);
					wvrholder.iv_gif_sendfailed = (ProgressBar) convertView
							.findViewById(R.id.pb_r_gif_sending);
					wvrholder.iv_gif_sendfalsefile = (ImageView) convertView
							.findViewById(R.id.iv_r_gif_sendfailed);
					wvrholder.div_userhead = (ImageView) convertView
							.findViewById(R.id.iv_rg_userhead);
					wvrholder.wv_picture = (WebView) convertView.findViewById(R.id.wv_r_gif_picture);
					wvrholder.rl_picture = (RelativeLayout) convertView.findViewById(R.id.rl_r_gif_picture);
					setupWebView(wvrholder.wv_picture);
					convertView.setTag(wvrholder);
				} else {// 取出holder
					wvrholder = (GifRightHolder) convertView.getTag();
				}
				// Hidden until the new GIF page finishes loading.
				wvrholder.wv_picture.setVisibility(View.INVISIBLE);
				loadImageView(1,im.headUrl,im.headIcon,wvrholder.div_userhead,userid);
				if(defaultAvatar != null) {
					wvrholder.div_userhead.setImageBitmap(defaultAvatar);
				}
				setTimeLabel(wvrholder.tv_sendtime,im,position);
				loadGifView(5,im.localPath,im.sourceUrl,wvrholder.wv_picture,R.drawable.pic_icon);
				bindGifTouch(wvrholder.wv_picture,im);
				bindSendState(im, wvrholder.iv_gif_sendfailed,wvrholder.iv_gif_sendfalsefile);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;	
			
		case 8://系统消息
			// Subtype 517 is not built and leaves convertView as passed; 663, 661, 522, 53 and 660
			// set texts, and any other subtype hides the row body.
			final SystemMessage sysmsg = (SystemMessage)msg;
			SystemHolder holder = null;
			String leavemsg = context.getResources().getString(R.string.xn_leavecolor_message);
			try {
				if(sysmsg.subType != 517) {
					if (convertView == null) {
						holder = new SystemHolder();
						convertView = inflater.inflate(R.layout.xn_chatting_item_msg_system, null);
						holder.GoodsInfo = (TextView) convertView
								.findViewById(R.id.tv_systemmsg_text);
						holder.rl_system = (RelativeLayout) convertView.findViewById(R.id.rl_system);
						convertView.setTag(holder);
					} else {
						holder = (SystemHolder) convertView.getTag();
					}
					
					if(sysmsg.subType == 663) {
						holder.GoodsInfo.setText(sysmsg.getContent() + "");
					} else if(sysmsg.subType == 661){
						// Leave mode 1 shows plain text; leave mode 0 makes the last two
						// characters blue and the whole line open the leave-message screen, but
						// only when the text contains the leave-message word.
						if(this.session.leaveMode == 1) {
							holder.rl_system.setVisibility(View.VISIBLE);
					        holder.GoodsInfo.setText(context.getResources().getString(R.string.xn_kefu_leave));
						} else if(this.session.leaveMode == 0) {
							holder.rl_system.setVisibility(View.VISIBLE);
							final String str1 = context.getResources().getString(R.string.xn_kefu_leave2);
							if(!TextUtils.isEmpty(str1) && str1.contains(leavemsg)) {
								SpannableString spanchat1 = new SpannableString(str1);
								// Example: a trimmed length of 20 colours characters 18 to 20.
								spanchat1.setSpan(new ForegroundColorSpan(Color.BLUE), str1.trim().length() - 2,  str1.trim().length(),  
										Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
								holder.GoodsInfo.setMovementMethod(LinkMovementMethod.getInstance());
								holder.GoodsInfo.setText(spanchat1);
								holder.GoodsInfo.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										session.isJumping = true;
										Intent intent = new Intent(context,LeaveMsgActivity.class);
											context.startActivity(intent);
										}
									});
							} else {
							    holder.GoodsInfo.setText(str1);
							}
						}
					} else if (sysmsg.subType == 522){ //历史记录提示
						holder.rl_system.setVisibility(View.VISIBLE);
						holder.GoodsInfo.setText(context.getResources().getString(R.string.xn_historyinfo));
					} else if (sysmsg.subType == 53){ //满意度提交显示提示语
						holder.rl_system.setVisibility(View.VISIBLE);
						holder.GoodsInfo.setText(context.getResources().getString(R.string.xn_valuation_submit));
					} else if (sysmsg.subType == 660){ //排队信息
						// Queue text puts the session's queue position between two resource
						// strings, choosing the leave-mode ending or the clickable leave-message
						// ending.
						if(this.session.leaveMode == 1) {
							holder.rl_system.setVisibility(View.VISIBLE);
					        holder.GoodsInfo.setText(context.getResources().getString(R.string.xn_leave_queue) + 
									 this.session.queuePosition + 
							         context.getResources().getString(R.string.xn_leave_queue4));
						} else {
							holder.rl_system.setVisibility(View.VISIBLE);
							String str = context.getResources().getString(R.string.xn_leave_queue) + 
									 this.session.queuePosition + 
							         context.getResources().getString(R.string.xn_leave_queue3);
							if(!TextUtils.isEmpty(str) && str.contains(leavemsg)) {
								SpannableString spanchat = new SpannableString(str);
								spanchat.setSpan(new ForegroundColorSpan(Color.BLUE), str.trim().length() - 2,  str.trim().length(),  
										Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
								holder.GoodsInfo.setMovementMethod(LinkMovementMethod.getInstance());
								holder.GoodsInfo.setText(spanchat);
								holder.GoodsInfo.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										session.isJumping = true;
										Intent intent = new Intent(context,LeaveMsgActivity.class);
										context.startActivity(intent);
									}
								});
							} else {
						        holder.GoodsInfo.setText(str);
							}
						}
					} else {
						holder.rl_system.setVisibility(View.GONE);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 9://卡片-左
			// Card message: the plain text and fore text are hidden, and tapping the card follows
			// its link.
			final CardMessage card = (CardMessage)msg; 
			CardLeftHolder childviewholder = null;
			try {
				if (convertView == null) {
					childviewholder = new CardLeftHolder();
					convertView = inflater.inflate(R.layout.xn_chatting_item_msg_text_left, null);
					childviewholder.rl_sendcontent = (RelativeLayout) convertView.findViewById(R.id.rl_lt_sendcontent);
					childviewholder.tv_sendtime = (TextView) convertView.findViewById(R.id.tv_lt_sendtime);
					childviewholder.tv_chatcontent = (TextView) convertView.findViewById(R.id.tv_chatcontent);
					childviewholder.l_text_uname = (TextView) convertView.findViewById(R.id.l_text_uname);
					childviewholder.div_userhead = (CustomImageView) convertView.findViewById(R.id.div_userhead);
					childviewholder.gray_line = (View) convertView.findViewById(R.id.gray_line);
					childviewholder.foreText = (TextView) convertView.findViewById(R.id.foreText);
					childviewholder.cardTitle = (TextView) convertView.findViewById(R.id.cardTitle);
					childviewholder.cardImg = (ImageView) convertView.findViewById(R.id.cardImg);
					childviewholder.copyurl = (LinearLayout) convertView.findViewById(R.id.copyurl);
					childviewholder.xncard = (RelativeLayout) convertView.findViewById(R.id.xncard);
					childviewholder.cardDescription = (TextView) convertView.findViewById(R.id.cardDescription);
					
					convertView.setTag(childviewholder);
				} else {
					childviewholder = (CardLeftHolder) convertView.getTag();
				}
				
				childviewholder.tv_chatcontent.setVisibility(View.GONE);
				childviewholder.xncard.setVisibility(View.VISIBLE);
				childviewholder.l_text_uname.setText(card.userName);
			
				loadImageView(1,card.headUrl,card.headIcon,childviewholder.div_userhead,kefuid);
					
				setTimeLabel(childviewholder.tv_sendtime,card,position);
				
				if (TextUtils.isEmpty(card.description)) {
					childviewholder.gray_line.setVisibility(View.GONE);
					childviewholder.foreText.setVisibility(View.GONE);
				} else {
					childviewholder.gray_line.setVisibility(View.GONE);
					childviewholder.foreText.setVisibility(View.GONE);
				}
					
				bindCardClick(childviewholder.xncard,card.linkUrl);
				
				loadImageView(4,card.imageUrl,card.imageUrl,childviewholder.cardImg,R.drawable.failed);
					
				if (!TextUtils.isEmpty(card.title)) {
					childviewholder.cardTitle.setVisibility(View.VISIBLE);
					childviewholder.cardTitle.setText(card.title);
				} else {
					childviewholder.cardTitle.setVisibility(View.INVISIBLE);
				}
				      
				if (!TextUtils.isEmpty(card.description)) {
					childviewholder.cardDescription.setVisibility(View.VISIBLE);
					childviewholder.cardDescription.setText(card.description);
				} else {
					childviewholder.cardDescription.setVisibility(View.INVISIBLE);
				}
						
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 12: // 视频-右  
				// Right video row: thumbnail, avatar, time, click-to-play and send state; kinds
				// 10, 11 and 13 have no case and reach default.
				VideoMessage video = (VideoMessage) msg;
				VideoRightHolder vrholder = null;

				try {
					if (convertView == null) {
						vrholder = new VideoRightHolder();
						convertView = inflater.inflate(
								R.layout.xn_chatting_item_msg_video_right, null);
						vrholder.tv_sendtime = (TextView) convertView
								.findViewById(R.id.tv_rvideo_sendtime);
						vrholder.right_vv = (ImageView) convertView
								.findViewById(R.id.right_vv);
						vrholder.div_userhead = (CustomImageView) convertView
								.findViewById(R.id.iv_rvideo_userhead);
						vrholder.iv_video_sendfailed = (ProgressBar) convertView
								.findViewById(R.id.pb_video);
						vrholder.iv_video_sendfalsefile = (ImageView) convertView
								.findViewById(R.id.iv_rvideo_false);
						convertView.setTag(vrholder);
					} else {
						vrholder = (VideoRightHolder) convertView.getTag();
					}
					loadImageView(2,video.thumbUrl,video.thumbPath,vrholder.right_vv,R.drawable.pic_icon);
					
					loadImageView(1,video.headUrl,video.headIcon,vrholder.div_userhead,userid);
					
					if(defaultAvatar != null) {
						vrholder.div_userhead.setImageBitmap(defaultAvatar);
					}
					
					
					setTimeLabel(vrholder.tv_sendtime,video,position);
					
					bindVideoClick(vrholder.right_vv,video);
					
					bindSendState(video, vrholder.iv_video_sendfailed,vrholder.iv_video_sendfalsefile);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;	
			case 14: // 自定义消息-右
				// The content view is rebuilt on every bind, because recycled rows may hold
				// another message's custom view; removeAllViews clears it first.
				final TextMessage customMessage = (TextMessage) msg;
				CustomMsgRightHolder rtcholder = null;
				try {
					if (convertView == null) {
						rtcholder = new CustomMsgRightHolder();
						convertView = inflater.inflate(R.layout.xn_chatting_item_custommsg_text_right, null);
						rtcholder.tv_rt_sendtime = (TextView) convertView.findViewById(R.id.tv_rt_sendtime);
						rtcholder.div_userhead = (CustomImageView) convertView.findViewById(R.id.iv_rt_userhead);
						rtcholder.iv_text_sendfailed = (ProgressBar) convertView.findViewById(R.id.pb_text);
						rtcholder.iv_text_sendfalsefile = (ImageView) convertView.findViewById(R.id.iv_rt_false);
						rtcholder.rl_sendcontent = (RelativeLayout)convertView.findViewById(R.id.rl_custommsg);
						// A non-zero customLayout is inflated by XCustomMsg and handed to the
						// registered listener with subType % 100 (102 → 2) and the content split
						// into lines; with customLayout 0 the raw content is shown in a TextView.
						if(customMessage.customLayout != 0) {
							XCustomMsg xcmsg = new XCustomMsg(context);//解析自定义消息
							View view = xcmsg.createView(customMessage.customLayout);
							if(ChatCenter.getInstance().customMsgListener != null) {
								String[] contents = customMessage.content.split("\n");
								ChatCenter.getInstance().customMsgListener.onChoice(
										view,
								        customMessage.subType % 100,
								        contents);
							}
							rtcholder.rl_sendcontent.addView(view);
						} else {
							TextView tv =new TextView(context);    
							tv.setText(customMessage.content);    
							rtcholder.rl_sendcontent.addView(tv);
							Logger.debug("");
						}
						convertView.setTag(rtcholder);
					} else {
						rtcholder = (CustomMsgRightHolder) convertView.getTag();
						rtcholder.rl_sendcontent.removeAllViews();
						if(customMessage.customLayout != 0) {
							XCustomMsg xcmsg = new XCustomMsg(context);//解析自定义消息
							View view = xcmsg.createView(customMessage.customLayout);
							if(ChatCenter.getInstance().customMsgListener != null) {
								String[] contents = customMessage.content.split("\n");
								ChatCenter.getInstance().customMsgListener.onChoice(
										view,
								        customMessage.subType % 100,
								        contents);
							}
							rtcholder.rl_sendcontent.addView(view);
						} else {
							TextView tv =new TextView(context);    
							tv.setText(customMessage.content);    
							rtcholder.rl_sendcontent.addView(tv);
							Logger.debug("");
						}
					}
					//发信人头像
					loadImageView(1,customMessage.headUrl,customMessage.headIcon,rtcholder.div_userhead,userid);
					
					if(defaultAvatar != null) {
						rtcholder.div_userhead.setImageBitmap(defaultAvatar);
					}
					
					setTimeLabel(rtcholder.tv_rt_sendtime,customMessage,position);
					bindSendState(customMessage, rtcholder.iv_text_sendfailed, rtcholder.iv_text_sendfalsefile);
				} catch (Exception e) {
					e.printStackTrace();
				}
			    break;
			default:
				break;
		}
		// A kind with no row of its own (or a case that draws nothing) gets an empty row, as a
		// ListView takes no null row.
		return convertView != null ? convertView : new View(context);
	}
	
	/**
	 * Send states: 6 and unknown values leave the views as they are; 0 and 1 show the spinner; 2
	 * hides both; 3 shows the retry icon.
	 */
	private void bindSendState(final ChatMessage msg,final ProgressBar failedProgressBar,final ImageView falseImg) {
		
		if(msg == null || failedProgressBar == null || falseImg == null || msg.sendStatus == 6) {
			return;
		}
		switch(msg.sendStatus) {
			case 0:
			     failedProgressBar.setVisibility(View.VISIBLE);
			     falseImg.setVisibility(View.INVISIBLE);
				 break;
			case 1:
				 failedProgressBar.setVisibility(View.VISIBLE);
			     falseImg.setVisibility(View.INVISIBLE);
	             break;
			case 2:
			     failedProgressBar.setVisibility(View.INVISIBLE);
			     falseImg.setVisibility(View.INVISIBLE);
			     break;
			case 3: // 发送失败，点击重发
				 failedProgressBar.setVisibility(View.INVISIBLE);
			     falseImg.setVisibility(View.VISIBLE);
		   		 // Retrying clears the retry count, marks the message as a resend and hands it to
		   		 // ChatManager, then shows the spinner until a rebind shows the new state.
		   		 falseImg.setOnClickListener(new OnClickListener() {
				  @Override
				  public void onClick(View v) {
						msg.resend = true;
						msg.retryCount = 0;
			            ChatManager.getInstance().resendMessage(msg);
			            failedProgressBar.setVisibility(View.VISIBLE);
			            falseImg.setVisibility(View.INVISIBLE);
				 }
			   });
		   		 break;
			default:
				 break;
		}
	}
 }
