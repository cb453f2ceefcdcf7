/*
 * Builds the chat-list view for an OA message: it fills a pre-inflated row from the message's
 * APIOAContent and returns the same view. bindView sets the date line, time, title strip and
 * detail click target. It then parses content.elements as a JSON array. It first looks for an
 * "oa_external_data" block, then hands each element to bindElement, which builds text, image or
 * action child views and stacks them with spacing rules. Text elements become spannable strings
 * whose link spans open a web app, and action elements become buttons whose clicks go through
 * OaActionHelper, whose per-message, per-index state drives the loading icons. Values referenced
 * by "name" are looked up in the external data block through resolveText.
 */
package com.sellelor.uc.biz.msgmgr;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.appcenter.StringCallback;
import com.sellelor.uc.activity.chat.ChatItemListener;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.file.FileTransportManager;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.AvatarUtil;
import com.sellelor.uc.base.util.DensityUtil;
import com.sellelor.uc.base.util.DeviceUtil2;
import com.sellelor.uc.base.util.IntentUtil;
import com.sellelor.uc.base.util.JSONUtil;
import com.sellelor.uc.base.util.TimeUtil;
import com.sellelor.uc.base.widget.CommonDateLineText;
import com.sellelor.uc.base.widget.EditPopupWindow;
import com.sellelor.uc.biz.settings.AppInfo;
import com.sellelor.uc.biz.settings.AppInfoManager;
import com.sellelor.uc.biz.settings.UserInfo;
import com.sellelor.uc.thrift.APIOAContent;
import com.sellelor.uc.thrift.APITextDetailType;
import com.sellelor.uc.thrift.PriType;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.bitmap.core.BitmapScaleConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has only static members and keeps no state of its own. All the views it builds are attached to
 * the row passed into bindView.
 */
public class OaMessageViewHelper {
    public static final String TAG = OaMessageViewHelper.class.getSimpleName();

	/**
	 * Maps the JSON "size" values 1, 2 and 3 to dimension resources. The lookup is at index size -
	 * 1, so size 2 picks OaMiddleTextSize, and any value outside 1..3 adds no size span.
	 */
	private static int[] TEXT_SIZE_RES_IDS = { R.dimen.OaSmallTextSize, R.dimen.OaMiddleTextSize, R.dimen.OaLargeTextSize };

	/**
	 * One styled run inside the string that setStyledTextArray concatenates. start is inclusive
	 * and end is exclusive, and both are offsets into the combined text rather than into the
	 * element's own text.
	 */
	public static class SpanSegment {
		public int start;
		public int end;
		public String color;
		public String url;
		public int size;
		public int bold;
		public int italic;
		public int urlAuth;
	}

	/**
	 * Returns the same view it was given, after rebinding every part of it, so recycled rows must
	 * not keep old listeners or children. The previous message decides whether the date line
	 * shows. The callback receives image URLs, and actionListener is passed through to the action
	 * buttons.
	 */
	public static View bindView(final View view, final Context context, LayoutInflater inflater, final Message message, Message previousMessage,
			final StringCallback callback, final OaActionHelper.ActionListener actionListener, final ChatItemListener chatListener,
			boolean hideDateLineView)
    {
		final int senderId = getSenderId(message);
        final APIOAContent content = (APIOAContent) message.content;

        // A long press anywhere on the row is consumed, because it returns true even when
        // chatListener is null. That stops the detail click listener from also firing.
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (chatListener != null) {
                    chatListener.onContentLongClick(message);
                }
                return true;
            }
        });

		boolean singleTitle = false;
		CommonDateLineText dateLineView = (CommonDateLineText) view.findViewById(R.id.common_time_line_view);

		TextView mTextViewDateLine = (TextView) view.findViewById(R.id.common_msg_time_txt);
		TextView mTextViewTitle = (TextView) view.findViewById(R.id.appmsg_title_tv);
		TextView mTextViewSubTitle = (TextView) view.findViewById(R.id.sub_title_tv);
		View detailView = view.findViewById(R.id.appmsg_detail_area);
		// The date-line view is optional in the layout. When shown, its text is set first and then
		// updateDateLine may hide it again if the previous message fell on the same day.
		if (dateLineView != null) {
			if (hideDateLineView) {
				dateLineView.setVisibility(View.GONE);
			} else {
				dateLineView.setVisibility(View.VISIBLE);
                dateLineView.setText(TimeUtil.formatDateLine(context, message.timestamp));
                updateDateLine(dateLineView, message, previousMessage);
			}
		}

		mTextViewDateLine.setText(TimeUtil.formatMessageTime(message.timestamp, true, context));
		mTextViewDateLine.setTypeface(mTextViewDateLine.getTypeface(), Typeface.ITALIC);
		// title
		String titleStyle = content.titleStyle;
		// In "simple" mode the main title view shrinks to a 3dp coloured strip and the subtitle
		// view, 34dp tall, shows the text. Otherwise the title is 34dp and the subtitle is hidden.
		if (titleStyle != null && titleStyle.equalsIgnoreCase("simple")) {
			singleTitle = true;
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mTextViewTitle.getLayoutParams();
			params.height = DensityUtil.dpToPx(3);
			mTextViewTitle.setLayoutParams(params);
			params = (LinearLayout.LayoutParams) mTextViewSubTitle.getLayoutParams();
			params.height = DensityUtil.dpToPx(34);
			mTextViewSubTitle.setLayoutParams(params);
			mTextViewSubTitle.setVisibility(View.VISIBLE);
            
		} else {
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mTextViewTitle.getLayoutParams();
			params.height = DensityUtil.dpToPx(34);
			mTextViewTitle.setLayoutParams(params);
			mTextViewSubTitle.setVisibility(View.GONE);
		}
		
		// The text goes to whichever view is visible. The coloured background below is always set
		// on mTextViewTitle, so in simple mode only the thin strip carries the colour.
		TextView mainTitleView = singleTitle ? mTextViewSubTitle : mTextViewTitle;
		if (content.title != null && content.title.length() > 0) {
			// Converts 10dp to pixels with rounding. For example, density 2.75 gives 27.5 + 0.5 =
			// 28.0, which is 28 pixels.
			int padding = (int) (context.getResources().getDisplayMetrics().density * 10 + 0.5);
			mainTitleView.setPadding(padding, 0, 0, 0);
			mainTitleView.setText(content.title);
			
			if (content.color != null) {
				// Lower-cased first, so "RED" and "Red" both match. Any unlisted colour, and a
				// null colour, falls back to the blue background.
				String color = content.color.toLowerCase();
				if (color.equals("red")){
					mTextViewTitle.setBackgroundResource(R.drawable.oa_title_bg_red);
				}else if(color.equals("yellow")){
					mTextViewTitle.setBackgroundResource(R.drawable.oa_title_bg_yellow);
				}else if(color.equals("green")){
					mTextViewTitle.setBackgroundResource(R.drawable.oa_title_bg_green);
				}else if(color.equals("gray")){
				    mTextViewTitle.setBackgroundResource(R.drawable.oa_title_bg_gray);				    
				}else if(color.equals("lightblue")){
                    mTextViewTitle.setBackgroundResource(R.drawable.oa_title_bg_lightblue);				    
				}else if(color.equals("white")){
                    mTextViewTitle.setBackgroundResource(R.drawable.oa_title_bg_white);
                    // Only the white background changes the text colour. Rebinding a recycled row
                    // with another colour keeps whatever text colour it was given earlier.
                    mTextViewTitle.setTextColor(context.getResources().getColor(R.color.title_white_font_color));
                }else {
					mTextViewTitle.setBackgroundResource(R.drawable.oa_title_bg_blue);	
				}
			} else {
				mTextViewTitle.setBackgroundResource(R.drawable.oa_title_bg_blue);
			}
		}

		// Runs after the colour choice above, so a title element whose status matches
		// content.status overrides both the background and the text of mTextViewTitle.
		applyTitleStyle(content.titleElements, content.status, mTextViewTitle);

        View.OnClickListener lastDetailClickListener = null;
        if (content.detailURL != null) {
            lastDetailClickListener = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Debounces taps using a timestamp stored in the view's tag. The stamp is
					// rewritten on every tap, including ignored ones, so taps that keep arriving
					// less than 1000 ms apart stay ignored. For example, taps at 0, 800 and 1500
					// ms open only once.
					Object tag = v.getTag(R.id.common_view_click_timestamp);
					long currTimestamp = System.currentTimeMillis();
					v.setTag(R.id.common_view_click_timestamp, currTimestamp);
					if ((tag instanceof Long) && (currTimestamp - (Long) tag) < 1000L) {
						LogUtil.debug(TAG, "onClick->detail click too often");
						return;
					}

					// senderId identifies the app, and its name is used as the service name when
					// it is known. When the app is unknown, an empty string is passed instead.
					AppInfo appInfo = AppInfoManager.getInstance().getAppInfo(senderId);
					String serviceName = (appInfo != null) ? appInfo.name : "";
					IntentUtil.openWebAppSimple(context, content.title, (byte) APITextDetailType.URLType.getValue(), content.detailURL, content.detailAuth, senderId, serviceName);
				}
            };

            detailView.setVisibility(View.VISIBLE);
            detailView.setOnClickListener(lastDetailClickListener);
            // The same listener is put on the whole row, so tapping anywhere opens the detail
            // page. Clearing both listeners in the else branch stops a recycled row from opening
            // another message's URL.
            view.setOnClickListener(lastDetailClickListener);
        } else {
            detailView.setVisibility(View.GONE);
            detailView.setOnClickListener(null);
            view.setOnClickListener(null);
        }
        LinearLayout contentLayout = (LinearLayout) view.findViewById(R.id.appmsg_content);
        // Children from the previous binding are removed before the elements are rebuilt.
        contentLayout.removeAllViews();

		try {
			// If elements is not a valid JSON array, the exception skips everything below and the
			// content area stays empty.
			JSONArray retJson = new JSONArray(content.elements);
			JSONObject external_data = null;
			// A first pass finds the first "oa_external_data" element so that later elements
			// referring to values by "name" can resolve them, wherever that element sits in the
			// array.
			for (int index = 0; index < retJson.length(); ++index) {
				JSONObject item = retJson.optJSONObject(index);
				if (item != null) {
					String type = item.optString("type");
					if ("oa_external_data".equals(type)) {
						external_data = item.optJSONObject("oa_external_data");
						break;
					}
				}
			}

            // Gaps are in dp. Each child's top margin is the larger of its own gap and the
            // previous child's gap: 16 for action elements, 10 otherwise. For example, text,
            // action, text gives top margins of 10, 16 and 16.
            Integer lastGap = 10;
            Integer currentGap = 10;
            View lastView = null;
            for (int e = 0; e < retJson.length(); ++e) {
                JSONObject item = retJson.optJSONObject(e);
                // Returns null for missing, status-filtered or unknown-type elements. Those take
                // no space and leave lastGap unchanged.
                View childView = bindElement(view, inflater, item, content.status, context, callback, message, e, actionListener, lastDetailClickListener, senderId, external_data, lastGap);
                if (childView != null) {
                    currentGap = "action".equals(item.optString("type")) ? 16 : 10;
                    LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    p.leftMargin = DensityUtil.dpToPx(10);
                    p.rightMargin = DensityUtil.dpToPx(10);
                    if(currentGap > lastGap) {
                        p.topMargin = DensityUtil.dpToPx(currentGap);
                    } else {
                        p.topMargin = DensityUtil.dpToPx(lastGap);
                    }
                    p.bottomMargin = 0;

                    contentLayout.addView(childView, p);
                    lastView = childView;

                    lastGap = currentGap;
                }
            }
			// Only the final child gets a bottom margin, equal to its own gap. That is 16dp when
			// the content ends with an action row and 10dp otherwise.
			if (lastView != null) {
                LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) lastView.getLayoutParams();
                p.bottomMargin = DensityUtil.dpToPx(lastGap);
                lastView.setLayoutParams(p);
            }
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return view;
	}

	/**
	 * Filters by status, then dispatches on "type". Only "text", "image" and "action" produce
	 * views, and any other type returns null. detailClickListener, appId and external_data are
	 * used only by text elements.
	 */
	private static View bindElement(View view, LayoutInflater inflater, JSONObject item, final int status, Context context, StringCallback callback, Message message,
			final int index, final OaActionHelper.ActionListener actionListener, View.OnClickListener detailClickListener, final int appId, JSONObject external_data, Integer lastPadding) {
		if (item == null) {
			return null;
		}

		// An element that has a "status" key is shown only when it equals the message's status.
		// Elements without the key are always shown. Integer unboxing makes this a value
		// comparison.
		Integer status_e = JSONUtil.getIntOrNull(item, OaMessageViewHelper.STATUS_KEY);
        if (status_e != null && status_e != status) {
            return null;
        }

		String type = item.optString("type");
        Integer currentPadding = 10;
        View childView = null;
		if ("text".equals(type)) {
		    childView = OaMessageViewHelper.createTextView(item, context, detailClickListener, appId, external_data);
		} else if ("image".equals(type)) {
            childView = OaMessageViewHelper.createImageView(item, context, callback, external_data);
        } else if ("action".equals(type)) {
            currentPadding = 16;
            // Inflated without a parent, so bindView supplies its own LayoutParams when adding the
            // view.
            childView = inflater.inflate(R.layout.oa_action_lay, null);
            if (childView != null) {
                bindActionButtons(childView, item, status, context, message, index, actionListener);
            }
        }

        return childView;
	}

	/**
	 * Shows up to two buttons plus an overflow icon, and sets the loading icon from the action
	 * state that OaActionHelper keeps for this message id and element index.
	 */
	private static void bindActionButtons(View childView, JSONObject item, final int status, Context context, Message message, final int index,
			final OaActionHelper.ActionListener actionListener) {
		View view = childView.findViewById(R.id.appmsg_btn);
		TextView tv1, tv2;
		ImageView iv, ivMore;
		view.setVisibility(View.VISIBLE);
		iv = (ImageView) childView.findViewById(R.id.btn_loading);
		ivMore = (ImageView) childView.findViewById(R.id.btn_more);
		iv.setVisibility(View.VISIBLE);
		tv1 = (TextView) childView.findViewById(R.id.appmsg_btn1);
		tv2 = (TextView) childView.findViewById(R.id.appmsg_btn2);
		// Both button views start invisible, and bindActionButton makes a view visible only when a
		// button object exists for it. With one button, the second slot keeps its space but shows
		// nothing.
		tv1.setVisibility(View.INVISIBLE);
		tv2.setVisibility(View.INVISIBLE);

		// DOING shows the loading drawable, registers the icon with OaActionHelper and disables
		// both buttons. FAIL shows the fail icon. NONE hides the icon entirely. In SUCCESS the
		// icon stays visible with whatever image the layout provides.
		switch (OaActionHelper.getInstance().getState(message.id, index)) {
		case DOING:
		    LogUtil.e(TAG, "index "+index + " action= doing");
			iv.setImageResource(R.drawable.action_loading);
			OaActionHelper.getInstance().setImageView(message.id, index, iv);
			tv1.setEnabled(false);
			tv2.setEnabled(false);
			break;
		case SUCCESS:
		    tv1.setEnabled(true);
            tv2.setEnabled(true);
			LogUtil.e(TAG, "index "+index + " action= success");
			break;
		case FAIL:
			view.setEnabled(true);
			iv.setImageResource(R.drawable.app_oa_fail);
			LogUtil.e(TAG, "index "+index + " action= fail");
			break;
		case NONE:
			iv.setVisibility(View.GONE);
			break;
		}
		final JSONArray buttons = item.optJSONArray("buttons");

		// With three or more buttons the overflow icon appears and hands the whole array to
		// onBatch. The first two buttons are still bound inline below.
		if (buttons != null && buttons.length() >= 3) {
			ivMore.setVisibility(View.VISIBLE);
			ivMore.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					actionListener.onBatch(buttons, message.id, index, actionListener);
				}
			});
		} else {
			ivMore.setVisibility(View.INVISIBLE);
		}

		if (buttons != null && buttons.length() > 0) {
			JSONObject buttonItem = buttons.optJSONObject(0);
			bindActionButton(buttonItem, tv1, context, message, index, actionListener);
			if (buttons.length() > 1) {
				buttonItem = buttons.optJSONObject(1);
				bindActionButton(buttonItem, tv2, context, message, index, actionListener);
			}
		}
    }

    /**
     * The "content" value picks the rendering: a plain string, one styled object, or an array of
     * styled runs. Any other value type yields an empty TextView. A missing key throws
     * JSONException inside item.get, and the method returns null.
     */
    private static View createTextView(JSONObject item, Context context, View.OnClickListener listener, int appId, JSONObject external_data) {
		View result = null;
		try {
			Object content = item.get("content");
			if (content == null) {
				return null;
			}

			TextView textView = new TextView(context);
			if (content instanceof String) {
				setPlainText(textView, (String) content, context);
			} else if (content instanceof JSONObject) {
				setStyledText(textView, (JSONObject) content, context, listener, appId, external_data);
			} else if (content instanceof JSONArray) {
				setStyledTextArray(textView, (JSONArray) content, context, listener, appId, external_data);
			}

			result = textView;
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return result;
	}

	private static void setPlainText(TextView textView, String content, Context context) {
		textView.setText(content);
	}

	/**
	 * A non-empty "name" replaces "text" with the value resolved from external data. If nothing
	 * resolves, or the text is empty, the TextView is left with no text and no touch handler.
	 */
	private static void setStyledText(TextView textView, JSONObject content, Context context, View.OnClickListener listener, int appId, JSONObject external_data) {
	    boolean external = false;
        String str = content.optString("text");
        String name = content.optString("name");
        if (name != null && name.length() > 0) {
            external = true;
            String text = resolveText(name, external_data);
            str = text;
        }

        if (str == null || str.length() == 0) {
            return;
        }

        int len = str.length();
		SpannableStringBuilder style = new SpannableStringBuilder(str);
		// The builder is new, so clearing spans only guarantees it starts with none before the
		// whole-string spans are added.
		style.clearSpans(); // should clear old spans

		String color = content.optString(OaMessageViewHelper.COLOR_KEY);
		String url = content.optString("url");
		int size = content.optInt("size");
		// Every span here covers the full text, from 0 to len, so size, bold, italic and colour
		// apply to the whole element.
		if (size > 0 && size < 4) {
			style.setSpan(new AbsoluteSizeSpan(getDimensionPixel(context, TEXT_SIZE_RES_IDS[size - 1])), 0, len, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		}

		int bold = content.optInt("bold");
		if (bold > 0) {
			style.setSpan(new StyleSpan(Typeface.BOLD), 0, len, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		}

		int italic = content.optInt("italic");
		if (italic > 0) {
			style.setSpan(new StyleSpan(Typeface.ITALIC), 0, len, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		}

		int urlauth = content.optInt("urlauth");
		// Text resolved from external data never becomes a link, even if "url" is set. For
		// non-external text the link colour, blue, takes the place of the "color" key.
		if (url != null && url.length() > 0 && external == false) {
			url = buildAuthUrl((byte) urlauth, url);
			style.setSpan(new UrlClickableSpan(url, context, "", appId), 0, len, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			style.setSpan(new ForegroundColorSpan(Color.BLUE), 0, len, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		} else {
			// optString gives an empty string for a missing key, so no colour span is added then.
			// A "#" prefix is removed before parsing.
			if (color.length() > 0) {
				color = color.replace("#", "");
				style.setSpan(new ForegroundColorSpan(parseColor(color)), 0, len, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			}
		}

		textView.setText(style);
		// Maps the touch point to a character offset and fires the link span at that offset. DOWN
		// and UP over a link are consumed, with the click on UP. Touches elsewhere return false so
		// the row's click and long-click listeners still get them.
		textView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean consumed = false;
				TextView textView = (TextView) v;
				CharSequence text = textView.getText();
				Spannable sp = Spannable.Factory.getInstance().newSpannable(text);
				int action = event.getAction();

				if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
					int x = (int) event.getX();
					int y = (int) event.getY();

					// Removes the padding and adds the scroll offset so that x and y are in the
					// Layout's coordinate space before the line and offset lookups.
					x -= textView.getTotalPaddingLeft();
					y -= textView.getTotalPaddingTop();

					x += textView.getScrollX();
					y += textView.getScrollY();

					Layout layout = textView.getLayout();
					int line = layout.getLineForVertical(y);
					int off = layout.getOffsetForHorizontal(line, x);
					UrlClickableSpan[] link = sp.getSpans(off, off, UrlClickableSpan.class);
					if (link.length != 0) {
						if (action == MotionEvent.ACTION_UP) {
							link[0].onClick(textView);
						}
						consumed = true;
					}
				}
				return consumed;
			}
		});
	}

	/**
	 * Joins the text of every run into one string and applies each run's style only to its own
	 * range. For example, runs "Hi " and "there" give ranges [0,3) and [3,8) in "Hi there".
	 */
	private static void setStyledTextArray(TextView textView, JSONArray content, Context context, View.OnClickListener listener, int appId, JSONObject external_data) {
		int len = content.length();
		// Indexed by the run's position in the JSON array. Runs that are skipped, because they are
		// not objects or have empty text, leave a null slot that the styling loop passes over.
		SpanSegment[] segments = new SpanSegment[len];
		String str = "";
		int oldEnd = 0;
		for (int i = 0; i < len; ++i) {
			JSONObject item = content.optJSONObject(i);
			if (item == null) {
				continue;
			}

			String tmpStr = item.optString("text");
			boolean external = false;
			int subLen = 0;
            String name = item.optString("name");
            if (name != null && name.length() > 0) {
                external = true;
                // Runs resolved from external data get no url, so they are coloured by their
                // "color" key and never become links.
                tmpStr = resolveText(name, external_data);
                if (tmpStr != null) {
                    subLen = tmpStr.length();
                } else {
                    tmpStr = "";
                }
            } else {
                subLen = tmpStr.length();
            }

            if (tmpStr == null || tmpStr.length() == 0) {
                continue;
            }

            str += tmpStr;

			segments[i] = new SpanSegment();
			segments[i].color = item.optString(COLOR_KEY);
			if (external == false) {
				segments[i].url = item.optString("url");
			}
			segments[i].size = item.optInt("size");
			segments[i].bold = item.optInt("bold");
			segments[i].italic = item.optInt("italic");
			segments[i].urlAuth = item.optInt("urlauth");

			// oldEnd carries the running length of the joined string, so each run's start is the
			// end of the last run that was kept.
			segments[i].start = oldEnd;
			oldEnd += subLen;
			segments[i].end = oldEnd;
		}

		SpannableStringBuilder style = new SpannableStringBuilder(str);
		style.clearSpans(); // should clear old spans

		for (int i = 0; i < len; ++i) {
			if (segments[i] == null) continue;
			if (segments[i].size > 0 && segments[i].size < 4) {
				style.setSpan(new AbsoluteSizeSpan(getDimensionPixel(context, TEXT_SIZE_RES_IDS[segments[i].size - 1])), segments[i].start, segments[i].end,
						Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			}

			if (segments[i].bold > 0) {
				style.setSpan(new StyleSpan(Typeface.BOLD), segments[i].start, segments[i].end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			}

			if (segments[i].italic > 0) {
				style.setSpan(new StyleSpan(Typeface.ITALIC), segments[i].start, segments[i].end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			}

			// A run with a url is linked and shown in blue, and its own colour is ignored. Other
			// runs use their colour only when one is given.
			if (segments[i].url != null && segments[i].url.length() > 0) {
                segments[i].url = buildAuthUrl((byte) segments[i].urlAuth, segments[i].url);
				style.setSpan(new UrlClickableSpan(segments[i].url, context, "", appId), segments[i].start, segments[i].end,
						Spannable.SPAN_INCLUSIVE_INCLUSIVE);
				style.setSpan(new ForegroundColorSpan(Color.BLUE), segments[i].start, segments[i].end,
						Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			} else {
				if (segments[i].color.length() > 0) {
					segments[i].color = segments[i].color.replace("#", "");
					style.setSpan(new ForegroundColorSpan(parseColor(segments[i].color)), segments[i].start, segments[i].end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
				}
			}
		}

		textView.setText(style);
		// Same hit-testing as in setStyledText: link runs consume DOWN and UP and fire on UP, and
		// taps on plain runs fall through to the row.
		textView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean consumed = false;
				TextView textView = (TextView) v;
				CharSequence text = textView.getText();
				Spannable sp = Spannable.Factory.getInstance().newSpannable(text);
				int action = event.getAction();

				if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
					int x = (int) event.getX();
					int y = (int) event.getY();

					x -= textView.getTotalPaddingLeft();
					y -= textView.getTotalPaddingTop();

					x += textView.getScrollX();
					y += textView.getScrollY();

					Layout layout = textView.getLayout();
					int line = layout.getLineForVertical(y);
					int off = layout.getOffsetForHorizontal(line, x);

					UrlClickableSpan[] link = sp.getSpans(off, off, UrlClickableSpan.class);
					if (link.length != 0) {
						if (action == MotionEvent.ACTION_UP) {
							link[0].onClick(textView);
						}
						consumed = true;
					}
				}
				return consumed;
			}
		});
	}

	/**
	 * Returns the ImageView wrapped in a RelativeLayout. The shared FinalBitmap instance is
	 * reconfigured with the default album icon on every call, then loads the image asynchronously.
	 */
	private static View createImageView(JSONObject item, Context context, final StringCallback callback, JSONObject external_data) {
		ImageView imageView = new ImageView(context);
		RelativeLayout rl = new RelativeLayout(context);
		rl.addView(imageView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		FinalBitmap finalbitmap = AppFactory.getFinalDb();
		finalbitmap.configLoadingImage(R.drawable.albums_default_icon);
		finalbitmap.configLoadfailImage(R.drawable.albums_default_icon);
		finalbitmap.init();

		BitmapScaleConfig scaleConfig = new BitmapScaleConfig();

		String url = null;

		String imageType = item.optString("imageType");
		String imageId = item.optString("imageId");
		String align = item.optString("align");
		String mode = item.optString("mode");
        String name = item.optString("name");
        if (name != null && name.length() > 0) {
            // A non-empty "name" forces the "fileid" path, with the file id taken from external
            // data, or an empty id when nothing resolves.
            imageType = "fileid"; 
            String text = resolveText(name, external_data);
            if (text != null) {
                imageId = text;
            } else {
                imageId = "";
            }
        }

        // An empty, missing or "url" imageType treats imageId as the URL itself. "fileid" asks
        // FileTransportManager for a URL and leaves url null on failure. Any other type also
        // leaves url null.
        if (imageType == null || imageType.length() == 0 || imageType.equals("url")) {
			url = imageId;
		} else if (imageType.equals("fileid")) {
			ReturnMessage resp = FileTransportManager.instance().fsGetUrlByFid(imageId);
			if (resp.isSuccess()) {
				url = (String) resp.body;
			}
		}

		// 根据手机屏幕大小拉伸图片
		scaleConfig.width = DeviceUtil2.getScreenWidth((Activity) context) - DensityUtil.dpToPx(66);  // 10*2+23*2
		// Height is 16/9 of the width. For example, a width of 900 pixels gives 1600.
		scaleConfig.height = (int) (scaleConfig.width * 1.0 * 16 / 9);

		scaleConfig.alignType = BitmapScaleConfig.AlignType.fromName(align);
		scaleConfig.scaleType = BitmapScaleConfig.ScaleType.fromName(mode);

		// The same decoded bitmap is passed as both the loading and the failure image.
		Bitmap bmpload = BitmapFactory.decodeResource(context.getResources(), R.drawable.albums_default_icon);
		AppFactory.getFinalDb().display(imageView, url, bmpload, bmpload, scaleConfig);
		// The click hands the resolved URL to the callback, which can be null when no URL was
		// resolved.
		if (callback != null) {
			final String f_url = url;
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					callback.onStringResult(f_url);
				}
			});
		}

		return rl;
	}

	/**
	 * Holds the full link URL and the app id in position. A click looks up that app's name and
	 * opens the URL as a web app with auth byte 0, because the URL passed in was already built by
	 * buildAuthUrl. Every caller here passes an empty title.
	 */
	private static class UrlClickableSpan extends ClickableSpan {
		private String url;
		private String title;
		private Context context;
		private int position;

		UrlClickableSpan(String url, Context context, String title, int position) {
			this.url = url;
			this.context = context;
			this.title = title;
			this.position = position;
		}

		@Override
		public void onClick(View widget) {
			AppInfo appInfo = AppInfoManager.getInstance().getAppInfo(position);
			String serviceName = (appInfo != null) ? appInfo.name : "";
			IntentUtil.openWebAppSimple(context, title, (byte) APITextDetailType.URLType.getValue(), url, (byte) 0, position, serviceName);
			Log.w("MyURLSpan", "ClickableSpan url" + url);
		}
	}

    /**
     * Accepts hex "RRGGBB" or "AARRGGBB" with no "#". For example, "ff0000" is opaque red and
     * "80ff0000" is red with alpha 128. Any other length or bad hex returns 0, which is fully
     * transparent black.
     */
    private static int parseColor(String color) {
        int len = color.length();
        try {
            if (len == 6) {
                int r = Integer.valueOf(color.substring(0, 2), 16);
                int g = Integer.valueOf(color.substring(2,4), 16);
                int b = Integer.valueOf(color.substring(4, 6), 16);
                return Color.rgb(r, g, b);
            } else if (len == 8) {
                int a = Integer.valueOf(color.substring(0,2).toString(),16);
                int r = Integer.valueOf(color.substring(2, 4).toString(), 16);
                int g = Integer.valueOf(color.substring(4, 6).toString(), 16);
                int b = Integer.valueOf(color.substring(6, 8).toString(), 16);

                return Color.argb(a, r, g, b);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0;
    }

	private static int getDimensionPixel(Context context, int resId) {
        return context.getResources().getDimensionPixelSize(resId);
    }

    /**
     * Reads contacterId and loginSessionID from the current user, so a current user must exist.
     * The final argument is always false here.
     */
    public static String buildUrl(String url) {
        UserInfo user = MyApplication.getInstance().getCurrentUser();
        return Constants.buildAppUrl(url, String.valueOf(user.contacterId), user.loginSessionID, false);
    }

    /**
     * Same as buildUrl, except that the final flag is false only when urlAuth is 1. An absent
     * "urlauth", read as 0, passes true.
     */
    public static String buildAuthUrl(byte urlAuth, String url) {
        UserInfo user = MyApplication.getInstance().getCurrentUser();
        return Constants.buildAppUrl(url, String.valueOf(user.contacterId), user.loginSessionID, (urlAuth!=1));
    }

    /**
     * The direct_type bit in pri chooses the avatar. Direct messages show the contact avatar of
     * the sender. Other messages show the logo of the sending app, and the image is left unchanged
     * when the app is unknown.
     */
    public static void loadSenderAvatar(Message message, ImageView imageView) {
        if ((message.pri & PriType.direct_type.getValue()) == PriType.direct_type.getValue()) {// 私聊消息
            AvatarUtil.loadContacterAvatar(imageView, message.from.userID);
        } else {
            // 应用消息VProfile消息头像展示
            AppInfo appInfo = AppInfoManager.getInstance().getAppInfo(message.from.userID);
            if (appInfo != null) {
                AvatarUtil.showAvatarWithDefault(imageView, appInfo.logoUrl);
            }
        }
    }

    /**
     * For direct messages this takes the recipient's id rather than the sender's, and for other
     * messages the sender's. The result is used as the app id for AppInfo lookups and link
     * opening.
     */
    public static int getSenderId(Message message) {
        int senderId = 0;
        if ((message.pri & PriType.direct_type.getValue()) == PriType.direct_type.getValue()) {
            senderId = message.to.userID;
        } else {
            senderId = message.from.userID;
        }

        return senderId;
    }

    public static void updateDateLine(CommonDateLineText view, Message current, Message previous) {
        // Hides the date line when the previous message is on the same day as this one. A null
        // previous message, such as the first in the list, always shows it.
        if (previous != null && TimeUtil.isSameDay(previous.timestamp, current.timestamp)) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
        }

    }

    /**
     * JSON keys shared by the element, title and button parsers. They are public and not final, so
     * changing them affects all parsing in this class.
     */
    public static String STATUS_KEY = "status";
	public static String COLOR_KEY = "color";
	public static String TITLE_KEY = "title";

	/**
	 * Uses only the first title element whose "status" equals the message status. Elements without
	 * a status are ignored, and a non-object entry throws, which ends the loop without applying a
	 * style.
	 */
	private static void applyTitleStyle(String titleElements, int status, TextView titleView) {
		if (titleElements == null || titleElements.length() == 0) {
			return;
		}

		try {
			JSONArray titles = new JSONArray(titleElements);
			for (int index = 0; index < titles.length(); ++ index) {
				JSONObject title = titles.getJSONObject(index);
                Integer status_e = JSONUtil.getIntOrNull(title, STATUS_KEY);
				if (status_e != null && status_e == status) {
					setTitleBackground(titleView, title.optString(COLOR_KEY), title.optString(TITLE_KEY));
					break;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private static void setTitleBackground(final TextView tv, String color, String title) {
		// Reset to blue first so that an unrecognised colour ends up blue. The match here is
		// case-sensitive, unlike the lower-cased check in bindView.
		tv.setBackgroundResource(R.drawable.oa_title_bg_blue);

		if (color.equals("red")) {
			tv.setBackgroundResource(R.drawable.oa_title_bg_red);
		} else if (color.equals("yellow")) {
			tv.setBackgroundResource(R.drawable.oa_title_bg_yellow);
		} else if (color.equals("green")) {
			tv.setBackgroundResource(R.drawable.oa_title_bg_green);
		} else if (color.equals("gray")) {
			tv.setBackgroundResource(R.drawable.oa_title_bg_gray);
		} else if (color.equals("lightblue")) {
			tv.setBackgroundResource(R.drawable.oa_title_bg_lightblue);
		} else if (color.equals("white")) {
            tv.setBackgroundResource(R.drawable.oa_title_bg_white);
            // Only white changes the text colour, to black. Other colours keep the current text
            // colour.
            tv.setTextColor(Color.parseColor("#000000"));
        }

		if (tv != null) {
			tv.setText(title);
		}
	}

    /**
     * Returns null only when there is no external data block, and an empty string when the name is
     * not found. The "image" map is checked after the "text" map, so a name present in both
     * resolves to the image value.
     */
    private static String resolveText(String name, JSONObject external_data) {
        if (external_data == null) {
            return null;
        }

        String result = "";
        JSONObject texts = external_data.optJSONObject("text");
        if (texts != null) {
            String text = texts.optString(name);
            if (text != null && text.length() > 0) {
                result = text;
            }
        }

        JSONObject images = external_data.optJSONObject("image");
        if (images != null) {
            String text = images.optString(name);
            if (text != null && text.length() > 0) {
                result = text;
            }
        }

        return result;
    }

	/**
	 * Stores the button's URL and its suggestion and signature flags for the click handler. A flag
	 * counts as set only when it equals 1, and a missing flag reads as null. A null button leaves
	 * the view hidden and without a listener.
	 */
	public static void bindActionButton(final JSONObject button, TextView textView, final Context context,
										final Message message, final int index,
										final OaActionHelper.ActionListener actionListener) {
		if (button != null) {
			textView.setVisibility(View.VISIBLE);
			String text = button.optString(TITLE_KEY);
			textView.setText(text);
			final String url = button.optString("url");
			final byte urlAuth = (byte) button.optInt("urlauth");
			final Integer needSuggestion = JSONUtil.getIntOrNull(button, "needSuggestion");
			final Integer noEmptySuggestion = JSONUtil.getIntOrNull(button, "noEmptySuggestion");
            final String suggestionName = button.optString("suggestionName");
            final String signatureName = button.optString("signatureName");
            final Integer needSignature = JSONUtil.getIntOrNull(button, "needSignature");
			final TextView textView1 = textView;

			textView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The auth URL is built at click time, so it uses the session of the user
					// logged in when the button is tapped.
					String realUrl = OaMessageViewHelper.buildAuthUrl(urlAuth, url);
					// With neither suggestion nor signature required, the action runs at once with
					// a null suggestion. Otherwise a popup collects the input first.
					if ((needSuggestion == null || needSuggestion != 1)
                            && (needSignature == null || needSignature != 1)) {
						OaActionHelper.getInstance().executeAction(context, message.id, index, realUrl, actionListener, suggestionName, null);
					} else {
					    boolean suggestionNeeded = false;
					    if (needSuggestion != null && needSuggestion == 1) {
					        suggestionNeeded = true;
                        }
                        boolean suggestionRequired = false;
						if (noEmptySuggestion != null && noEmptySuggestion == 1) {
						    suggestionRequired = true;
                        }
                        boolean signatureNeeded = false;
                        if (needSignature != null && needSignature == 1) {
                            signatureNeeded = true;
                        }

						// The popup is anchored to this button, and its offset uses the status bar
						// height, which needs an Activity context. noEmptySuggestion becomes
						// suggestionRequired, so the popup can refuse empty input.
						EditPopupWindow popupWindow = new EditPopupWindow(context, textView1, DeviceUtil2.getStatusBarHeight((Activity) context), suggestionNeeded, suggestionRequired,
                                signatureNeeded, new EditPopupWindow.Callback() {
							@Override
							public void onCancel() {

							}

                            @Override
                            public void onTextConfirm(String suggestion) {
                                // A confirmed text suggestion runs the action under
                                // suggestionName. A confirmed signature instead calls
                                // executeActionWithExtras with the signature file id under
                                // signatureName. Cancel and signature clear do nothing.
                                OaActionHelper.getInstance().executeAction(context, message.id,
                                        index, realUrl, actionListener, suggestionName, suggestion);
                            }

                            @Override
                            public void onSignatureConfirm(String suggestion, String fid) {
                                OaActionHelper.getInstance().executeActionWithExtras(context, message.id,
                                        index, realUrl, actionListener, suggestionName, suggestion,
                                        signatureName, fid);
                                Log.e(TAG, "OaActionHelper.getInstance().doAction fid=" + fid);

                            }

                            @Override
                            public void onSignatureCleared() {

                            }
                        });

						popupWindow.setVisible(true);
					}
				}
			});
		}
	}
}
