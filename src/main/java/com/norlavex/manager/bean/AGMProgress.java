/*
 * Shows a modal progress dialog with an optional title and message, a looping three-frame gear
 * animation and a percentage label. The setters only store values. The layout is inflated on the
 * first show(), which applies the stored title, message and cancel flags, so these must be set
 * before that call. Progress updates are posted through a Handler bound to the looper of the
 * thread that created the dialog, and that looper's thread changes the label.
 */
package com.norlavex.manager.bean;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norlavex.manager.components.AGMTools;
import com.norlavex.manager.utils.AGMResUtil;

public class AGMProgress extends Dialog
{

	private Context context;

	private String title;
	private String message;
	private boolean isCancelable;
	private boolean isCanceledOnTouchOutside;
	/**
	 * Upper bound checked by setProgress(); while it stays at 0, only a progress of 0 reaches the
	 * label.
	 */
	private int max = 0;
	private int progress = 0;

	private View layout = null;

	private TextView tvProgress;
	private ImageView ivProgress;

	// shows the percentage sent as the message's "what" value
	private Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			if (tvProgress != null)
			{
				tvProgress.setText(msg.what + "%");
			}
		}
	};

	public AGMProgress(Context context)
	{
		super(context, AGMResUtil.getStyleId(context, "EGLSDialog"));
		this.context = context;
	}

	public void setProgress(int p)
	{
		this.progress = p;
		// Values above max are stored but not shown. For example, with max 100, setProgress(120)
		// leaves the label at its previous text.
		if (this.progress <= max)
		{
			handler.sendEmptyMessage(progress);
		}
	}

	public void setMessage(String message)
	{
		this.message = message;
	}

	public void setMessage(int messageId)
	{
		this.message = (String) context.getText(messageId);
	}

	public void setTitle(int titleId)
	{
		this.title = (String) context.getText(titleId);
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public void setCancelable(boolean flag)
	{
		this.isCancelable = flag;
		super.setCancelable(this.isCancelable);
	}

	public void setCanceledOnTouchOutside(boolean cancel)
	{
		this.isCanceledOnTouchOutside = cancel;
		super.setCanceledOnTouchOutside(this.isCanceledOnTouchOutside);
	}

	public void setMax(int max)
	{
		this.max = max;
	}

	public void show()
	{
		// Inflation happens only once, so later show() calls reuse the same views. Title or
		// message changes made after the first show() are not applied to them.
		if (layout == null)
		{
			init();
		}
		super.show();

		if (ivProgress != null)
		{
			// A new animation is built on every show(): three frames of 50 ms each, repeating
			// because one-shot is turned off.
			AnimationDrawable anim = new AnimationDrawable();
			Drawable gear1 = AGMTools.getDrawable(context, AGMResUtil.getDrawableId(context, "egls_agm_progress_gear_001"));
			anim.addFrame(gear1, 50);
			Drawable gear2 = AGMTools.getDrawable(context, AGMResUtil.getDrawableId(context, "egls_agm_progress_gear_002"));
			anim.addFrame(gear2, 50);
			Drawable gear3 = AGMTools.getDrawable(context, AGMResUtil.getDrawableId(context, "egls_agm_progress_gear_003"));
			anim.addFrame(gear3, 50);
			AGMTools.setBackgroundDrawable(ivProgress, anim);
			anim.setOneShot(false);
			anim.start();
		}
	}

	public void dismiss()
	{
		super.dismiss();
	}

	private void init()
	{
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent; the layout parameters are supplied by addContentView on the
		// next line instead.
		layout = inflater.inflate(AGMResUtil.getLayoutId(context, "egls_agm_progress_layout"), null);
		addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		tvProgress = (TextView) layout.findViewById(AGMResUtil.getId(context, "textProgress"));
		ivProgress = (ImageView) layout.findViewById(AGMResUtil.getId(context, "imageProgress"));
		// A null title or message hides its TextView instead of showing empty text.
		if (this.title != null)
		{
			((TextView) layout.findViewById(AGMResUtil.getId(context, "title"))).setText(this.title);
		} else
		{
			((TextView) layout.findViewById(AGMResUtil.getId(context, "title"))).setVisibility(View.GONE);
		}
		if (this.message != null)
		{
			((TextView) layout.findViewById(AGMResUtil.getId(context, "message"))).setText(this.message);
		} else
		{
			((TextView) layout.findViewById(AGMResUtil.getId(context, "message"))).setVisibility(View.GONE);
		}
		// Both flags default to false. If neither setter was called, the dialog therefore ends up
		// non-cancelable and ignores touches outside it.
		setCancelable(this.isCancelable);
		setCanceledOnTouchOutside(this.isCanceledOnTouchOutside);
		this.setContentView(layout);
	}

}
