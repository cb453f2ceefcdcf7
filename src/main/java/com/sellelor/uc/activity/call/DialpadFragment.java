/*
 * Shows an animated dial pad whose keys type into an EditText supplied by a DialpadCallback, and
 * passes call and add-local presses back to that callback. Each key press gives haptic feedback,
 * may play a DTMF tone, and is then fed as a KeyEvent through the editor's DialpadKeyListener,
 * which filters characters and handles deletion. The callback must be set before the view is
 * created, because onViewCreated shows the pad and binds the editor at that point. showDialpad
 * rebinds the editor on every call, and tone settings are read once in onCreate.
 */
package com.sellelor.uc.activity.call;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.method.DialerKeyListener;
import android.text.method.KeyListener;
import android.view.HapticFeedbackConstants;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TableLayout;

import com.pritedex.android.utils.ToneGeneratorUtils;
import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.AnimationUtil;

public class DialpadFragment extends Fragment implements View.OnClickListener, View.OnLongClickListener {

	private View rootView;

	public TableLayout numberButtonArea;

	private ImageView callButton;

	private ImageView openButton;

	private ImageView deleteButton;

	private ImageView addLocalButton;

	private EditText numberEdit;

	private Activity activity;

	/**
	 * Set by showDialpad and hideDialpad when their animation starts, not when it ends.
	 */
	private boolean dialpadShown;

	/**
	 * Created only when DTMF tones are enabled in system settings and stays null otherwise;
	 * playTone checks for that.
	 */
	private ToneGeneratorUtils toneGenerator;

	private boolean dtmfToneEnabled;

	private DialpadCallback callback;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.activity = getActivity();
		initTone();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.call_dial_fragment, container, false);
		return root;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		LogUtil.info("DialpadFragment", "onViewCreated");

		this.rootView = view;
		initViews(view);
		bindListeners(view);
	}

	private void initViews(View root) {
		this.numberButtonArea = (TableLayout) root.findViewById(R.id.dialpad_number_btn_area);
		this.callButton = (ImageView) root.findViewById(R.id.call_dialpad_call_btn);
		this.openButton = (ImageView) root.findViewById(R.id.call_dialpad_open_btn);
		this.deleteButton = (ImageView) root.findViewById(R.id.call_dialpad_del_btn);
		this.addLocalButton = (ImageView) root.findViewById(R.id.call_dialpad_addlocal_btn);
		// Delete and add-local start hidden, and updateActionButtons shows them once the number
		// text is not empty.
		this.deleteButton.setVisibility(View.GONE);
		this.addLocalButton.setVisibility(View.GONE);
		// Showing the pad here also binds numberEdit through initNumberEditor, so without a
		// callback set by now key presses have no editor to type into.
		showDialpad();
	}

	private void bindListeners(View root) {
		this.callButton.setOnClickListener(this);
		this.openButton.setOnClickListener(this);
		this.deleteButton.setOnClickListener(this);
		this.deleteButton.setOnLongClickListener(this);
		this.addLocalButton.setOnClickListener(this);
		// button of number keys
		root.findViewById(R.id.common_button_number_0).setOnClickListener(this);
		root.findViewById(R.id.common_button_number_1).setOnClickListener(this);
		root.findViewById(R.id.common_button_number_2).setOnClickListener(this);
		root.findViewById(R.id.common_button_number_3).setOnClickListener(this);
		root.findViewById(R.id.common_button_number_4).setOnClickListener(this);
		root.findViewById(R.id.common_button_number_5).setOnClickListener(this);
		root.findViewById(R.id.common_button_number_6).setOnClickListener(this);
		root.findViewById(R.id.common_button_number_7).setOnClickListener(this);
		root.findViewById(R.id.common_button_number_8).setOnClickListener(this);
		root.findViewById(R.id.common_button_number_9).setOnClickListener(this);
		root.findViewById(R.id.common_button_star).setOnClickListener(this);
		root.findViewById(R.id.common_button_sharp).setOnClickListener(this);
		// Only the 0 key gets a long-press handler, which is used to enter '+'.
		root.findViewById(R.id.common_button_number_0).setOnLongClickListener(this);
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.common_button_number_1) {
			view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
			// The tone index is the digit itself for 0-9, while star uses 10 and pound uses 11
			// below; a normal tap plays for 100 ms.
			playTone(view, 1, 100);
			sendKey(KeyEvent.KEYCODE_1);
		} else if (id == R.id.common_button_number_2) {
			view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
			playTone(view, 2, 100);
			sendKey(KeyEvent.KEYCODE_2);
		} else if (id == R.id.common_button_number_3) {
			view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
			playTone(view, 3, 100);
			sendKey(KeyEvent.KEYCODE_3);
		} else if (id == R.id.common_button_number_4) {
			view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
			playTone(view, 4, 100);
			sendKey(KeyEvent.KEYCODE_4);
		} else if (id == R.id.common_button_number_5) {
			view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
			playTone(view, 5, 100);
			sendKey(KeyEvent.KEYCODE_5);
		} else if (id == R.id.common_button_number_6) {
			view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
			playTone(view, 6, 100);
			sendKey(KeyEvent.KEYCODE_6);
		} else if (id == R.id.common_button_number_7) {
			view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
			playTone(view, 7, 100);
			sendKey(KeyEvent.KEYCODE_7);
		} else if (id == R.id.common_button_number_8) {
			view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
			playTone(view, 8, 100);
			sendKey(KeyEvent.KEYCODE_8);
		} else if (id == R.id.common_button_number_9) {
			view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
			playTone(view, 9, 100);
			sendKey(KeyEvent.KEYCODE_9);
		} else if (id == R.id.common_button_number_0) {
			view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
			playTone(view, 0, 100);
			sendKey(KeyEvent.KEYCODE_0);
		} else if (id == R.id.common_button_sharp) {
			view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
			playTone(view, 11, 100);
			sendKey(KeyEvent.KEYCODE_POUND);
		} else if (id == R.id.common_button_star) {
			view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
			playTone(view, 10, 100);
			sendKey(KeyEvent.KEYCODE_STAR);
		} else if (id == R.id.call_dialpad_del_btn) {
			view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
			sendKey(KeyEvent.KEYCODE_DEL);
		} else if (id == R.id.call_dialpad_call_btn) {
			if (callback != null) {
				callback.onCallClicked();
			}
		} else if (id == R.id.call_dialpad_addlocal_btn) {
			if (callback != null) {
				callback.onAddLocalClicked();
			}
		} else if (id == R.id.call_dialpad_open_btn) {
			// The open button is shown only while the pad is hidden, so this runs the slide-up
			// animation again.
			showDialpad();
		}
	}

	@Override
	public boolean onLongClick(View view) {
		int id = view.getId();
		if (id == R.id.call_dialpad_del_btn) {
			numberEdit.getEditableText().clear();
			deleteButton.setPressed(false);
			return true;
		} else if (id == R.id.common_button_number_0) {
			playTone(view, 0, 300);
			sendKey(KeyEvent.KEYCODE_PLUS);
			return true;
		}
		return false;
	}

	private void initTone() {
		// Whether the dialer should play DTMF tones: 0 = false, non-zero = true.
		int settingDtmfTone = Settings.System.getInt(activity.getContentResolver(), Settings.System.DTMF_TONE_WHEN_DIALING, 1);

		// A missing setting falls back to 1, so tones are on unless the system value is 0.
		dtmfToneEnabled = (settingDtmfTone != 0);
		if (dtmfToneEnabled) {
			toneGenerator = new ToneGeneratorUtils(activity, AudioManager.STREAM_SYSTEM, 30);
		}
	}

	/**
	 * send key character by code to EditText
	 */
	private void sendKey(int keyCode) {
		// Routing the key through the editor's key listener (the DialpadKeyListener set in
		// initNumberEditor) applies the same character filter and delete handling as hardware
		// keys. numberEdit must already be bound, or this throws.
		KeyListener keyListener = numberEdit.getKeyListener();
		keyListener.onKeyDown(numberEdit, numberEdit.getEditableText(), keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
	}

	private void playTone(View view, int index, int durationMs) {
		// if local tone playback is disabled, just return.
		if (!dtmfToneEnabled || toneGenerator == null) {
			return;
		}

		// Check the current ringer mode; if it is silent, do not playback the tone/
		AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		int ringerMode = audioManager.getRingerMode();
		// Vibrate mode is treated the same as silent, so tones play only in normal ringer mode.
		if ((ringerMode == AudioManager.RINGER_MODE_SILENT) || (ringerMode == AudioManager.RINGER_MODE_VIBRATE)) {
			return;
		}

		toneGenerator.playTone(index, durationMs);
	}

	/**
	 * Asks the callback for the editor on every call. With no callback, numberEdit keeps its
	 * previous value, which may be null. A callback that returns null raises a
	 * NullPointerException naming the callback.
	 */
	private void initNumberEditor() {
		if (callback != null) {
			numberEdit = callback.getNumberEditText();
		}

		if (numberEdit == null && callback != null) {
			throw new NullPointerException("Not found numEditView in " + callback.toString());
		}

		// bind keyListener
		if (numberEdit != null) {
			// A new DialpadKeyListener replaces whatever listener the editor had, so the editor
			// now accepts only the characters in keyChars.
			numberEdit.setKeyListener(new DialpadKeyListener());
		}
	}

	/**
	 * The pad becomes visible at once and animates up. The call button appears and the open button
	 * hides only when the animation ends.
	 */
	public void showDialpad() {
		initNumberEditor();

		Animation animation = AnimationUtil.loadAnimation(MyApplication.getInstance(), R.anim.dialpad_trans_up);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				callButton.setVisibility(View.VISIBLE);
				openButton.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
		numberButtonArea.startAnimation(animation);
		numberButtonArea.setVisibility(View.VISIBLE);
		dialpadShown = true;
	}

	/**
	 * Returns early if the pad is already gone. Unlike showDialpad, the pad stays visible until
	 * the slide-down animation ends; then it and the call button are hidden and the open button is
	 * shown.
	 */
	public void hideDialpad() {
		if (numberButtonArea.getVisibility() == View.GONE) {
			return;
		}

		Animation animation = AnimationUtil.loadAnimation(MyApplication.getInstance(), R.anim.dialpad_trans_down);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				callButton.setVisibility(View.GONE);
				openButton.setVisibility(View.VISIBLE);
				numberButtonArea.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
		numberButtonArea.startAnimation(animation);
		dialpadShown = false;
	}

	/**
	 * Called with the current number text: null or empty hides delete and add-local, and anything
	 * else shows both.
	 */
	public void updateActionButtons(String inputText) {
		if (TextUtils.isEmpty(inputText)) {
			deleteButton.setVisibility(View.GONE);
			addLocalButton.setVisibility(View.GONE);
		} else {
			deleteButton.setVisibility(View.VISIBLE);
			addLocalButton.setVisibility(View.VISIBLE);
		}
	}

	public void setCallback(DialpadCallback callback) {
		this.callback = callback;
	}

	/**
	 * Limits input to keyChars and replaces the default delete, so it removes either the selection
	 * or the single character before the cursor.
	 */
	private class DialpadKeyListener extends DialerKeyListener {

		@Override
		public int getInputType() {
			int inputType = super.getInputType();
			return inputType;
		}

		@Override
		protected char[] getAcceptedChars() {
			return keyChars;
		}

		@Override
		public boolean onKeyDown(View view, Editable content, int keyCode, KeyEvent event) {
			switch (keyCode) {
				// Back is not consumed, so it reaches the normal back handling.
				case KeyEvent.KEYCODE_BACK:
					return false;
				case KeyEvent.KEYCODE_DEL: {
					Editable editableText = numberEdit.getEditableText();
					int start = numberEdit.getSelectionStart();
					int end = numberEdit.getSelectionEnd();
					// Example: text "123" with the cursor at 3 gives start = end = 3, so start
					// becomes 2, delete(2, 3) leaves "12", and the cursor is put at 2. With a
					// selection of 1..3, that range is removed and the cursor lands at 1. Nothing
					// happens when both ends are 0.
					if (start > 0 || end > 0) {
						if (end > start) {
							editableText.delete(start, end);
						} else {
							start--;
							editableText.delete(start, start + 1);
						}
						// setText moves the cursor, so the selection is restored to the point of
						// deletion right after it.
						numberEdit.setText(editableText.toString());
						numberEdit.setSelection(start);
					}
					return true;
				}
				default:
					// Other keys go to DialerKeyListener, which inserts only characters found in
					// keyChars; the event is reported as handled either way.
					super.onKeyDown(view, content, keyCode, event);
					return true;
			}
		}
	}

	/**
	 * Implemented by the host, which supplies the number editor and receives call and add-local
	 * presses.
	 */
	public interface DialpadCallback {

		EditText getNumberEditText();

		void onCallClicked();

		void onAddLocalClicked();
	}

	/**
	 * Characters the editor accepts are '+', the digits, '*' and '#', which match what the pad's
	 * keys and the long press on 0 produce.
	 */
	static final private char[] keyChars = {
			'+',
			'0',
			'1',
			'2',
			'3',
			'4',
			'5',
			'6',
			'7',
			'8',
			'9',
			'*',
			'#'
	};

}
