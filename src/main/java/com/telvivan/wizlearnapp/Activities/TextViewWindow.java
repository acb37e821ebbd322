/*
 * A panel for entering text with an adjustable size, hosted by an ImageViewActivity. Each
 * constructor inflates the layout into this view and wires the cancel button, the done button and
 * the size seek bar to this object. The seek bar sets the size to 12 plus its progress. Done
 * resets the host's view, hides the panel and closes the keyboard, while cancel only hides the
 * panel.
 */
package com.telvivan.wizlearnapp.Activities;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.telvivan.clip.R;

public class TextViewWindow extends LinearLayout implements View.OnClickListener,SeekBar.OnSeekBarChangeListener{

	private Context context;
	private EditText editText;
	private TextView sizeText;

	public TextViewWindow(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public TextViewWindow(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public TextViewWindow(Context context) {
		super(context);
		init(context);

	}
	
	private void init(Context context){
		this.context = context;
		View viewContainer = View.inflate(this.context, R.layout.text_container_layout, this);
		editText = (EditText)findViewById(R.id.text_editview);
		sizeText = (TextView)findViewById(R.id.text_size_tv);
		// The label starts at 12, the size the seek bar maps to at progress 0.
		sizeText.setText("12");
		Button cancelButton = (Button)viewContainer.findViewById(R.id.text_cancel_btn);
		cancelButton.setOnClickListener(this);
		SeekBar sizeSeekbar =(SeekBar)viewContainer.findViewById(R.id.text_size_seekbar);
		sizeSeekbar.setOnSeekBarChangeListener(this);
		Button doneButton = (Button)viewContainer.findViewById(R.id.text_done_btn);
		doneButton.setOnClickListener(this);
	}


	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.text_done_btn:
			// The context given at construction must be an ImageViewActivity, or this cast throws
			// ClassCastException; hide() relies on the same cast.
			ImageViewActivity vActivity = (ImageViewActivity)context;
			String text = editText.getText().toString();
			int size = Integer.parseInt(sizeText.getText().toString());
			vActivity.resetView();
			hide();
			// The keyboard is closed through the edit text's window token, after the panel is
			// hidden.
			InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
			break;
		case R.id.text_cancel_btn:
			hide();
			
			break;

		default:
			break;
		}
	}
	public void hide(){
		ImageViewActivity iActivity = (ImageViewActivity)context;
		// The host's animation is started on this view before it is set to GONE.
		startAnimation(iActivity.getAnimation());
		setVisibility(View.GONE);
	}
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// For example, progress 4 shows "16" in the label and sets the edit text to 16 sp.
		sizeText.setText((progress+12)+"");
			editText.setTextSize(12+progress);
 	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		
	}

}
