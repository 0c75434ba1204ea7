/*
 * Shows a list dialog in which the user picks either a step activity type or a step counting mode,
 * and reports the choice through OnItemClickCallBack. The constructor builds both label arrays
 * from the sensor support and the stored step mode, then setUpView binds one of them to the list
 * depending on type. A row click or a touch on the exit image runs updateCallBack and then
 * dismisses the dialog. setOnItemClickCallBack must be called before the dialog is shown, because
 * both paths call the callback without a null check.
 */
package com.zenlalio.android.health.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenlalio.android.health.R;
import com.zenlalio.android.health.app.AppConfig;
import com.zenlalio.android.health.app.AppContext;
import com.zenlalio.android.health.util.SensorUtils;
import com.zenlalio.android.health.widget.adapter.StepTypeAdaper;

public class StepTypeDialog extends Dialog {

	private Context mContext;
	private LayoutInflater inflater;
	private View view;
	private TextView typeTxt;
	private ListView listview;
	private ImageView exitBtn;
	private String[] typeTtems;
	private String[] modeTtems;

	/**
	 * A type of 0 selects the activity type list and any other value selects the mode list; index
	 * is the value handed to the callback and starts as the caller's value.
	 */
	private int type = 0;
	private int index = 0;
	private OnItemClickCallBack onClickCallBack; // 提供给调用者的接口，用以获取点击的项目
	private StepTypeAdaper adpter;

	public StepTypeDialog(Context context,int type, int index) {
		super(context, R.style.AchieveDialog);
		mContext = context;  

		this.type = type;
		this.index = index;

		inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = inflater.inflate(R.layout.step_type_dialog, null);
		
		AppContext.getInstance();
		int type_step = SensorUtils.getSurportStepSensorType(context);
		// The mode list has a second, sensor entry only when the sensor type query returns 18 or
		// 19; otherwise it holds just the GPS entry.
		if (type_step == 18 || type_step == 19) {
		    modeTtems = new String[]{
		        mContext.getString(R.string.text_step_type_set_gps),
		        mContext.getString(R.string.text_step_type_set_sensor)
		    };
		} else {
		    modeTtems = new String[]{mContext.getString(R.string.text_step_type_set_gps)};
		}

		// All five activity types are offered only when the stored step mode is 0; any other mode
		// limits the list to walk and running.
		if (AppConfig.getStepMode(mContext) == 0) {
			typeTtems = new String[]{
					mContext.getString(R.string.step_walk),
					mContext.getString(R.string.step_running),
					mContext.getString(R.string.step_ski),
					mContext.getString(R.string.step_skate),
					mContext.getString(R.string.step_cycle)
			};
		} else {
			typeTtems = new String[]{
					mContext.getString(R.string.step_walk),
					mContext.getString(R.string.step_running)
			};
		}



		setUpView();
	}

	private void setUpView() {
		typeTxt = (TextView) view.findViewById(R.id.step_type_name);
		listview = (ListView) view.findViewById(R.id.listview);
		exitBtn = (ImageView) view.findViewById(R.id.exit_btn);
		// The exit image reports the current index before closing, so with no row picked the
		// caller gets back the index it passed in.
		exitBtn.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				updateCallBack();
				dismiss();

				return false;
			}
		});
		AppConfig.getStepMode(mContext);
		AppConfig.getStepType(mContext);
		if (type == 0) {
			typeTxt.setText(mContext.getString(R.string.text_step_type));
			adpter = new StepTypeAdaper(mContext, typeTtems);
			adpter.setItemIndex(AppConfig.getStepType(mContext));
		}else {
			typeTxt.setText(mContext.getString(R.string.text_step_mode));
			adpter = new StepTypeAdaper(mContext, modeTtems);
			adpter.setItemIndex(AppConfig.getStepMode(mContext));
		}

		listview.setAdapter(adpter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {

			    // Row positions above 1 are shifted up by 5, so rows 0, 1, 2 report 0, 1, 7.
			    index = arg2;
				if(arg2 > 1) {
					index = arg2 + 5;
				}
				// The adapter's highlight uses the raw row position, not the shifted index.
				adpter.setItemIndex(arg2);
				adpter.notifyDataSetChanged();
				updateCallBack();
				dismiss();

			}

		});
		setContentView(view);
	}

	/**
	 * Turns index back into a label: for the type list, 7 minus 5 gives typeTtems[2], while 0 and
	 * 1 are used directly; the mode list uses index unchanged.
	 */
	private void updateCallBack() {
		String str = "";
		if (type == 0) {
			if(index > 1) {
				str = typeTtems[index - 5];
			}else {
				str = typeTtems[index];
			}
		} else {
			str = modeTtems[index];
		}
		onClickCallBack.onClickCallBack(index, str);
	}

	@Override  
	public void cancel() {  
		super.cancel();  
	} 
	@Override  
	public void dismiss() {  
		super.dismiss();   	 
	}  

	/**
	 * 将回调函数暴露给调用者
	 */
	public void setOnItemClickCallBack(OnItemClickCallBack onClickCallback) {
		this.onClickCallBack = onClickCallback;
	}

	/**
	 * 供调用者调用的点击获取项目接口
	 */
	public interface OnItemClickCallBack {

		public void onClickCallBack(int index, String str);

	}   
}
