/*
 * Shows a transparent dialog without a title bar, holding a title, a message, an image button and
 * a progress bar, all found by resource name. Callers attach a click handler through
 * setBtOnclickListener and drive progress through setProgress or the public fields.
 */
package cn.draritro.sdk.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.draritro.sdk.util.ResUtil;

public class UpdateDialog extends Dialog implements View.OnClickListener {
	private View mView;
	private TextView titleView, content;
	public ImageView button;
	public ProgressBar progressBar;
	private View.OnClickListener listener;

	public UpdateDialog(Context context, String title, String message) {
		super(context);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// requestWindowFeature above must come before this setContentView.
		mView = inflateView(context, "tk_notice_action", "layout");
		setContentView(mView);

		titleView = (TextView) ResUtil.findViewByName(mView, context, "kkk_notice_action_title", "id");
		content = (TextView) ResUtil.findViewByName(mView, context, "kkk_notice_action_content", "id");
		button = (ImageView) ResUtil.findViewByName(mView, context, "kkk_notice_action_ok", "id");
		progressBar = (ProgressBar) ResUtil.findViewByName(mView, context, "kkk_notice_action_progress", "id");
		
		button.setOnClickListener(this);
		titleView.setText(title);
		content.setText(message);
	}
	
	public static View inflateView(Context context, String name, String defType) {
		return LayoutInflater.from(context).inflate(
				getId(context, name, defType), null);
	}
	
	/**
	 * getIdentifier searches the context's own package and returns 0 when the name is missing, and
	 * inflating 0 throws Resources.NotFoundException.
	 */
	public static int getId(Context context,String name ,String defType){
		return context.getResources().getIdentifier(name, defType, context.getPackageName());
	}
	
	/**
	 * 按钮点击事件
	 * 
	 * @param v
	 */

	@Override
	public void onClick(View v) {
		// The dialog itself handles its button's clicks and forwards them here. Until a listener
		// is set, clicks do nothing and the dialog stays open.
		if(listener != null){
			listener.onClick(v);
		}
	}
	
	public void setBtOnclickListener(View.OnClickListener listener){
		this.listener = listener;
	}
	
	/**
	 * The value is read against the progress bar's max, which this class never changes.
	 */
	public void setProgress(int value){
		progressBar.setProgress(value);
	}
}
