/*
 * Binds a list of per-day activity summaries to an expandable list. Each group row shows one day's
 * calorie progress bar and a horizontally paged ScrollView with one stats panel per sport type
 * recorded that day. Each child row shows one StepRecord, with an icon, color and detail text
 * chosen by its step type. getGroupView reuses an inflated row through a GroupViewHolder kept in
 * the view tag, hides every sport panel and indicator dot, then shows again only those matching
 * the day's type list. The fields flag and sportsFlag are shared by all groups: a page change in
 * any group's ScrollView stores the page and the group there and calls notifyDataSetChanged, so
 * the next rebind takes that group's sport icon and highlighted dot from them.
 */
package com.zenlalio.android.common.ui.pulltorefresh.adapter;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenlalio.android.common.ui.bottombar.AlertDialog;
import com.zenlalio.android.common.ui.viewflow.CircleFlowIndicator;
import com.zenlalio.android.common.ui.viewflow.ScrollView;
import com.zenlalio.android.common.ui.viewflow.ViewFlow;
import com.zenlalio.android.health.R;
import com.zenlalio.android.health.app.AppConfig;
import com.zenlalio.android.health.app.AppContext;
import com.zenlalio.android.health.database.BaseUserInfoDbHelper;
import com.zenlalio.android.health.record.StepRecord;
import com.zenlalio.android.health.user.SyncDeleteStepRecordTask;
import com.zenlalio.android.health.util.DateUtils;
import com.zenlalio.android.health.util.StringUtils;
import com.zenlalio.android.health.widget.SphereControl;
import com.zenlalio.android.health.widget.TextProgressBar;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Groups index straight into oneList, so group ids and positions are the same numbers; the
 * constructor keeps the caller's list reference, so changes to that list show after
 * notifyDataSetChanged.
 */
public class StatusExpandAdapter extends BaseExpandableListAdapter {

    private static final String tag = "StatusExpandAdapter";

    /**
     * One entry per group row, holding one day; child rows come from each entry's
     * getTwoEntity().getTwoList().
     */
    private List<OneStatusEntity> oneList;

    /**
     * Group position given to setGroupPos; bindView compares it with the group being bound while
     * expanded.
     */
    private int groupPos = 0;

    private Context mContext;

    private AppContext mAppContext;
    
    private BaseUserInfoDbHelper mBaseUserInfoDbHelper;
    
    private OnChildListener onChildClickListener;

    private LayoutInflater inflater = null;
    
    private ImageView ivSportType;

    /**
     * Last group and child positions passed to isChildSelectable, both -1 until its first call.
     */
    private int groupPosition = -1;

    private int childPosition = -1;
    
    /**
     * Set by setGroupPos, and switched to true by bindView when the group at groupPos is bound
     * expanded.
     */
    private Boolean expand = false;
    
    private AlertDialog mPromptDialog;
    
    private SyncDeleteStepRecordTask mDeleteSteptTask;
    
    private Handler mHandler;
    
    /**
     * ViewPager的视图列表
     */
    private View[] views;
    /**
     * 所有小点
     */
    private ImageView[] mImageViews;
    /**
     * 点数量
     */
    private int mViewCount;
    
    private int count = 0;
    
    /**
     * The context's application context is cast straight to AppContext, so it must be one or
     * construction fails with ClassCastException.
     */
    public StatusExpandAdapter(Context context,Handler handler, List<OneStatusEntity> oneList) {
        this.oneList = oneList;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mContext = context;
        
        mAppContext = (AppContext) mContext.getApplicationContext();
		mBaseUserInfoDbHelper = BaseUserInfoDbHelper
				.getInstance(mContext);
		mDeleteSteptTask = new SyncDeleteStepRecordTask();
		mHandler = handler;
    }

    public int getGroupCount() {
        return oneList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return (oneList.get(groupPosition).getTwoEntity() == null) ? 0 : oneList
                .get(groupPosition).getTwoEntity().getTwoList().size();
    }

    @Override
    public OneStatusEntity getGroup(int groupPosition) {
        return oneList.get(groupPosition);
    }

    @Override
    public StepRecord getChild(int groupPosition, int childPosition) {
        return oneList.get(groupPosition).getTwoEntity().getTwoList()
                .get(childPosition);
    }

    /**
     * Ids are plain positions; a child id is unique only within its group.
     */
    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }
    /**
     * Page index most recently reported by any group's ScrollView, -1 before the first page
     * change; the page listener clamps it to the last page when a swipe goes past the day's sport
     * count.
     */
    private int flag = -1;
    /**
     * Group whose ScrollView reported that page; flag is applied only when this same group is
     * bound.
     */
    private int sportsFlag = -1;
	@Override
    public View getGroupView(final int groupPosition, boolean isExpanded,
            View convertView, ViewGroup parent) {
        GroupViewHolder groupHolder = null;
        // The day string becomes the ScrollView tag and is compared with today's date below.
        final String date = oneList.get(groupPosition).getDate();
        // A row is inflated only when no recycled one is given; initView builds its
        // GroupViewHolder and stores it as the view tag, so a recycled row already carries one.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.one_status_item, null);
            convertView.setId(groupPosition);
            initView(convertView, groupHolder, groupPosition);
        }
        // The tag is refreshed on every bind because a recycled row may have shown another day.
        final ScrollView scrollView = (ScrollView) convertView.findViewById(R.id.scrollView);
        scrollView.setTag(date);
        groupHolder = (GroupViewHolder) convertView.getTag();
        // Every sport panel, its hour and minute labels and every dot are hidden first, so panels
        // from a previously bound day don't linger on a recycled row.
        resetSportViews(groupHolder);
        
        // Chooses the header icon from the shared flag; for any group other than sportsFlag the
        // first sport type is used.
        setSportsImage(groupPosition,convertView,flag);
        
        float calorie = oneList.get(groupPosition).getCalorie();
        
        // Today is formatted as yyyy-MM-dd and compared by string equality with the entry's date,
        // so both must use that format for today to be recognised.
        Date now = new Date(System.currentTimeMillis());
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String str = sdf.format(now);
        int targetPercent = 0;
        // Today's goal is read from AppConfig at bind time, while past days use the value stored
        // in their entry.
        if(date.equals(str) ){
        	 targetPercent = AppConfig.getStepAmountOfDay(mContext);
        }else{
        	 targetPercent = oneList.get(groupPosition).getTargetPercent();
        }
        // the day's goal is in kcal; the bar shows how much of it was burned
        if (targetPercent > 0) {
        	 // Turns the goal into the share reached, e.g. calorie 150 with goal 300 gives
        	 // 150*100/300 = 50; a goal of 0 or less skips the division and is passed on
        	 // unchanged.
        	 targetPercent = (int) (calorie * 100 / targetPercent);
        }
        
        
        // Per-sport totals for the day; which of them appear depends on the type list below.
        float walkCalorie = oneList.get(groupPosition).getWalkCalorie();
         int walkTime = oneList.get(groupPosition).getWalkTime();
         int walkPercent = oneList.get(groupPosition).getWalkTargetPercent();
         float walkKiometer = oneList.get(groupPosition).getWalkKiometer();
         
         int runPercent = oneList.get(groupPosition).getRunTargetPercent();
         float runCalorie = oneList.get(groupPosition).getRunCalorie();
         float runKiometer = oneList.get(groupPosition).getRunKiometer();
         int runTime = oneList.get(groupPosition).getRunTime();
         
         float skiCalorie = oneList.get(groupPosition).getSkiCalorie();
         float skiKiometer = oneList.get(groupPosition).getSkiKiometer();
         int skiTime = oneList.get(groupPosition).getSkiTime();
         
         float skateCalorie = oneList.get(groupPosition).getSkateCalorie();
         float skateKiometer = oneList.get(groupPosition).getSkateKiometer();
         int skateTime = oneList.get(groupPosition).getSkateTime();
         
         float cycleCalorie = oneList.get(groupPosition).getCycleCalorie();
         float cycleKiometer = oneList.get(groupPosition).getCycleKiometer();
         int cycleTime = oneList.get(groupPosition).getCycleTime();
         
         // Ordered sport types of the day; an index into this list is also the ScrollView page and
         // the dot with that index.
         final List<Integer> sportsTypeList = oneList.get(groupPosition).getStepType();
         
         
         // The listener is replaced on every bind, so it captures this group's position, type list
         // and ScrollView.
         groupHolder.scrollView.SetOnViewChangeListener(new ScrollView.OnViewChangeListener() {
        	    @Override
        	    public void OnViewChange(int view , int position) {
        	        System.out.println("View"+view+" postion"+position);
        	        flag = view;
        	        sportsFlag = groupPosition;
        	        // A page at or past the number of sport types is out of range: flag is clamped
        	        // to the last page and the view snaps back, e.g. three types and page 3 give
        	        // flag 2. Otherwise notifyDataSetChanged rebinds the rows so the icon and dot
        	        // follow the new page.
        	        if(view >= sportsTypeList.size()){
        	        	flag = sportsTypeList.size()-1;
        	        	scrollView.snapToScreen(sportsTypeList.size()-1);
        	        }
        	        else{
        	        	notifyDataSetChanged();
        	        }
        	    }
        	} );
        
        if (sportsTypeList != null && sportsTypeList.size() > 0) {
        	
        	if(scrollView.getTag().equals(date)){
        		for(Iterator iterator = sportsTypeList.iterator(); iterator.hasNext();){
        			
        			int type = (Integer)iterator.next();
        			
        			// Types 0 and 2 share the walk panel, 1 is run, 7 ski, 8 skate and 9 cycle;
        			// any other value shows no panel, and a repeated type fills the same panel
        			// again.
        			switch(type){
        			case 0:
        			case 2:
        				// Distance is shown as stored; calories are rounded by adding 0.5 before
        				// the int cast, so 12.6 shows 13.
        				groupHolder.lyWalk.setVisibility(View.VISIBLE);
        				((TextView)groupHolder.lyWalk.findViewById(R.id.tvKilometer)).setText(walkKiometer+"");
        				((TextView)groupHolder.lyWalk.findViewById(R.id.tvCalorie)).setText(StringUtils.getString((int) (walkCalorie + 0.5F)));
        				// Time is treated as minutes: 135 shows 2 in the hour field and 15 in the
        				// minute field with both units; 120 shows 2 hours with the minute fields
        				// left hidden by resetSportViews; under an hour, e.g. 45, the count goes
        				// into the hour field beside the minute unit.
        				if((walkTime/60) > 0){
        					((TextView)groupHolder.lyWalk.findViewById(R.id.tvTimeConsumeHour)).setText(walkTime/60+"");
        					((TextView)groupHolder.lyWalk.findViewById(R.id.tvTimeHourUnit)).setVisibility(View.VISIBLE);
        					if((walkTime%60) > 0){
        						((TextView)groupHolder.lyWalk.findViewById(R.id.tvTimeConsumeMin)).setText(walkTime%60+"");
        						((TextView)groupHolder.lyWalk.findViewById(R.id.tvTimeConsumeMin)).setVisibility(View.VISIBLE);
        						((TextView)groupHolder.lyWalk.findViewById(R.id.tvTimeMinUnit)).setVisibility(View.VISIBLE);
        					}
        				}
        				else if(walkTime < 60){
        					((TextView)groupHolder.lyWalk.findViewById(R.id.tvTimeConsumeHour)).setText(walkTime+"");
        					((TextView)groupHolder.lyWalk.findViewById(R.id.tvTimeMinUnit)).setVisibility(View.VISIBLE);
        				}
        				// Speed is distance over time in hours, e.g. 6 km in 90 minutes gives
        				// 6/1.5 = 4.0, formatted by StringUtils.get2Float; zero time shows 0
        				// instead of dividing.
        				if(walkTime == 0){
        					((TextView)groupHolder.lyWalk.findViewById(R.id.tvSpeedSize)).setText("0");
        				}
        				else{
        					((TextView)groupHolder.lyWalk.findViewById(R.id.tvSpeedSize)).setText(StringUtils.get2Float(walkKiometer/(walkTime/60.0F)) + "");
        				}
        				break;
        			case 1:
        				// Same fields and arithmetic as the walk case, using the run totals.
        				groupHolder.lyRun.setVisibility(View.VISIBLE);
        				((TextView)groupHolder.lyRun.findViewById(R.id.tvKilometer)).setText(runKiometer+"");
        				((TextView)groupHolder.lyRun.findViewById(R.id.tvCalorie)).setText(StringUtils.getString((int) (runCalorie + 0.5F)));
        				if((runTime/60) > 0){
        					((TextView)groupHolder.lyRun.findViewById(R.id.tvTimeConsumeHour)).setText(runTime/60+"");
        					((TextView)groupHolder.lyRun.findViewById(R.id.tvTimeHourUnit)).setVisibility(View.VISIBLE);
        					if((runTime%60) > 0){
        						((TextView)groupHolder.lyRun.findViewById(R.id.tvTimeConsumeMin)).setText(runTime%60+"");
        						((TextView)groupHolder.lyRun.findViewById(R.id.tvTimeConsumeMin)).setVisibility(View.VISIBLE);
        						((TextView)groupHolder.lyRun.findViewById(R.id.tvTimeMinUnit)).setVisibility(View.VISIBLE);
        					}
        				}
        				else if(runTime < 60){
        					((TextView)groupHolder.lyRun.findViewById(R.id.tvTimeConsumeHour)).setText(runTime+"");
        					((TextView)groupHolder.lyRun.findViewById(R.id.tvTimeMinUnit)).setVisibility(View.VISIBLE);
        				}
        				if(runTime == 0){
        					((TextView)groupHolder.lyRun.findViewById(R.id.tvSpeedSize)).setText("0");
        				}
        				else{
        					((TextView)groupHolder.lyRun.findViewById(R.id.tvSpeedSize)).setText(StringUtils.get2Float(runKiometer/(runTime/60.0F)) + "");
        				}
        				break;
        			case 7:
        				// Same fields and arithmetic as the walk case, using the ski totals.
        				groupHolder.lySki.setVisibility(View.VISIBLE);
        				((TextView)groupHolder.lySki.findViewById(R.id.tvKilometer)).setText(skiKiometer+"");
        				((TextView)groupHolder.lySki.findViewById(R.id.tvCalorie)).setText(StringUtils.getString((int) (skiCalorie + 0.5F)));
        				if((skiTime/60) > 0){
        					((TextView)groupHolder.lySki.findViewById(R.id.tvTimeConsumeHour)).setText(skiTime/60+"");
        					((TextView)groupHolder.lySki.findViewById(R.id.tvTimeHourUnit)).setVisibility(View.VISIBLE);
        					if((skiTime%60) > 0){
        						((TextView)groupHolder.lySki.findViewById(R.id.tvTimeConsumeMin)).setText(skiTime%60+"");
        						((TextView)groupHolder.lySki.findViewById(R.id.tvTimeConsumeMin)).setVisibility(View.VISIBLE);
        						((TextView)groupHolder.lySki.findViewById(R.id.tvTimeMinUnit)).setVisibility(View.VISIBLE);
        					}
        				}
        				else if(skiTime < 60){
        					((TextView)groupHolder.lySki.findViewById(R.id.tvTimeConsumeHour)).setText(skiTime+"");
        					((TextView)groupHolder.lySki.findViewById(R.id.tvTimeMinUnit)).setVisibility(View.VISIBLE);
        				}
        				if(skiTime == 0){
        					((TextView)groupHolder.lySki.findViewById(R.id.tvSpeedSize)).setText("0");
        				}
        				else{
        					((TextView)groupHolder.lySki.findViewById(R.id.tvSpeedSize)).setText(StringUtils.get2Float(skiKiometer/(skiTime/60.0F)) + "");
        				}
        				break;
        			case 8:
        				// Same fields and arithmetic as the walk case, using the skate totals.
        				groupHolder.lySkate.setVisibility(View.VISIBLE);
        				((TextView)groupHolder.lySkate.findViewById(R.id.tvKilometer)).setText(skateKiometer+"");
        				((TextView)groupHolder.lySkate.findViewById(R.id.tvCalorie)).setText(StringUtils.getString((int) (skateCalorie + 0.5F)));
        				if((skateTime/60) > 0){
        					((TextView)groupHolder.lySkate.findViewById(R.id.tvTimeConsumeHour)).setText(skateTime/60+"");
        					((TextView)groupHolder.lySkate.findViewById(R.id.tvTimeHourUnit)).setVisibility(View.VISIBLE);
        					if((skateTime%60) > 0){
        						((TextView)groupHolder.lySkate.findViewById(R.id.tvTimeConsumeMin)).setText(skateTime%60+"");
        						((TextView)groupHolder.lySkate.findViewById(R.id.tvTimeConsumeMin)).setVisibility(View.VISIBLE);
        						((TextView)groupHolder.lySkate.findViewById(R.id.tvTimeMinUnit)).setVisibility(View.VISIBLE);
        					}
        				}
        				else if(skateTime < 60){
        					((TextView)groupHolder.lySkate.findViewById(R.id.tvTimeConsumeHour)).setText(skateTime+"");
        					((TextView)groupHolder.lySkate.findViewById(R.id.tvTimeMinUnit)).setVisibility(View.VISIBLE);
        				}
        				if(skateTime == 0){
        					((TextView)groupHolder.lySkate.findViewById(R.id.tvSpeedSize)).setText("0");
        				}
        				else{
        					((TextView)groupHolder.lySkate.findViewById(R.id.tvSpeedSize)).setText(StringUtils.get2Float(skateKiometer/(skateTime/60.0F)) + "");
        				}
        				break;
        			case 9:
        				// Same fields and arithmetic as the walk case, using the cycle totals.
        				groupHolder.lyCycle.setVisibility(View.VISIBLE);
        				((TextView)groupHolder.lyCycle.findViewById(R.id.tvKilometer)).setText(cycleKiometer+"");
        				((TextView)groupHolder.lyCycle.findViewById(R.id.tvCalorie)).setText(StringUtils.getString((int) (cycleCalorie + 0.5F)));
        				if((cycleTime/60) > 0){
        					((TextView)groupHolder.lyCycle.findViewById(R.id.tvTimeConsumeHour)).setText(cycleTime/60+"");
        					((TextView)groupHolder.lyCycle.findViewById(R.id.tvTimeHourUnit)).setVisibility(View.VISIBLE);
        					if((cycleTime%60) > 0){
        						((TextView)groupHolder.lyCycle.findViewById(R.id.tvTimeConsumeMin)).setText(cycleTime%60+"");
        						((TextView)groupHolder.lyCycle.findViewById(R.id.tvTimeConsumeMin)).setVisibility(View.VISIBLE);
        						((TextView)groupHolder.lyCycle.findViewById(R.id.tvTimeMinUnit)).setVisibility(View.VISIBLE);
        					}
        				}
        				else if(cycleTime < 60){
        					((TextView)groupHolder.lyCycle.findViewById(R.id.tvTimeConsumeHour)).setText(cycleTime+"");
        					((TextView)groupHolder.lyCycle.findViewById(R.id.tvTimeMinUnit)).setVisibility(View.VISIBLE);
        				}
        				if(cycleTime == 0){
        					((TextView)groupHolder.lyCycle.findViewById(R.id.tvSpeedSize)).setText("0");
        				}
        				else{
        					((TextView)groupHolder.lyCycle.findViewById(R.id.tvSpeedSize)).setText(StringUtils.get2Float(cycleKiometer/(cycleTime/60.0F)) + "");
        				}
        				break;
        			}
				}
        	}
            
        }
        
        // mViewCount and mImageViews are overwritten by each group bind, so they describe the
        // group bound last; lyIndicator must have at least as many children as the day has sport
        // types.
        mViewCount = sportsTypeList.size();
		// 每组自己的点: 点击只作用于被点的那一组
		final ImageView[] imageViews = new ImageView[mViewCount];
		mImageViews = imageViews;
		for (int i = 0; i < mViewCount; i++) {
			mImageViews[i] = (ImageView) groupHolder.lyIndicator.getChildAt(i);
			mImageViews[i].setVisibility(View.VISIBLE);
			mImageViews[i].setEnabled(true);
			// Each dot's tag holds its index, which the click listener reads back to select that
			// dot and snap the ScrollView to the matching page.
			mImageViews[i].setTag(i);
			mImageViews[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int pos = (Integer) v.getTag();
					setCurPoint(imageViews, pos);
					scrollView.snapToScreen(pos);
				}
			});
		}
		// Dot 0 is selected first; if this group is sportsFlag and flag names another valid page,
		// that dot is selected instead, while -1 or an out-of-range flag is ignored by setCurPoint
		// and dot 0 stays selected.
		if (mViewCount > 0) {
			setCurPoint(imageViews, 0);
			if(flag != 0 && sportsFlag == groupPosition)
				setCurPoint(imageViews, flag);
		}

        // Progress bar, expanded-only parts and the connector line are set after the sport panels.
        bindView(groupPosition, isExpanded, groupHolder, calorie, date,
                targetPercent,walkPercent,runPercent);
        
        return convertView;
    }

    /**
     * 设置选中的tip的背景
     * 
     * @param index
     */
    private void setCurPoint(ImageView[] imageViews, int index) {

		// An out-of-range index, including -1, leaves every dot as it was.
		if (index < 0 || index > imageViews.length - 1) {
			return;
		}
		// The selected dot is the only disabled one and all others are enabled, so the enabled
		// state tells the current page's dot apart.
		for (int i = 0; i < imageViews.length; i++) {
			imageViews[i].setEnabled(i != index);
		}
    }

    private void resetSportViews(GroupViewHolder holder) {
        // Also hides the hour-unit, minute and minute-unit labels that getGroupView turns on only
        // for some durations, since a recycled row would otherwise keep them from its previous
        // day.
        RelativeLayout[] panels = {holder.lyWalk, holder.lyRun, holder.lySki, holder.lySkate, holder.lyCycle};
        for (RelativeLayout panel : panels) {
            panel.setVisibility(View.GONE);
            panel.findViewById(R.id.tvTimeHourUnit).setVisibility(View.GONE);
            panel.findViewById(R.id.tvTimeConsumeMin).setVisibility(View.GONE);
            panel.findViewById(R.id.tvTimeMinUnit).setVisibility(View.GONE);
        }
        // Every dot is hidden; getGroupView shows again only as many as the day has sport types.
        for (int i = 0; i < holder.lyIndicator.getChildCount(); i++) {
            holder.lyIndicator.getChildAt(i).setVisibility(View.GONE);
        }
    }

    private void bindView(int groupPosition, boolean isExpanded,
            GroupViewHolder holder, float calorie, String date,
            int targetPercent,int walkPercent,int runPercent) {
        // The label gets calories rounded half up and the total gets them truncated, e.g. 149.6
        // gives text 150 and total 149; progress is the goal percentage from getGroupView.
        holder.textProgressBar.setDate(date);
        holder.textProgressBar.setCalories(StringUtils.getString((int) (calorie + 0.5)));
        holder.textProgressBar.setTotalTarget((int)calorie);// 目标步/能量
        holder.textProgressBar.seTargetProgress(targetPercent); 
        
        // The header area, sport pager and sport icon are visible only while the group is
        // expanded.
        if (isExpanded) {
            holder.layoutUp.setVisibility(View.VISIBLE);
            holder.lyScrollView.setVisibility(View.VISIBLE);
            holder.ivSportsType.setVisibility(View.VISIBLE);
            // This only ever turns expand on; setGroupPos is where it can be set back to false.
            if ((this.groupPos == groupPosition) && (!expand)) {
            	expand = !expand;
            }
        } else {
            holder.layoutUp.setVisibility(View.GONE);
            holder.lyScrollView.setVisibility(View.GONE);
            holder.ivSportsType.setVisibility(View.GONE);
        }
        // The first group's connector image is transparent and every later group gets the line
        // color.
        if (groupPosition == 0) {
            holder.groupTiao
                    .setImageDrawable((mContext.getResources()
                            .getDrawable(R.color.transparent)));
        } else {
            holder.groupTiao
                    .setImageDrawable(mContext.getResources()
                            .getDrawable(R.color.pulltorefresh_line_color));
        }
    }

    /**
     * The holder argument is replaced by a new one, so the caller's variable stays null and the
     * holder is reached afterwards only through convertView.getTag().
     */
    private void initView(View convertView, GroupViewHolder holder,
            int groupPosition) {
        holder = new GroupViewHolder();
        holder.layoutUp = (RelativeLayout) convertView
                .findViewById(R.id.layout_up1);
        holder.groupTiao = (ImageView) convertView.findViewById(R.id.group_tiao1);
        holder.textProgressBar = (TextProgressBar) convertView
                .findViewById(R.id.text_progress_bar);
        holder.parentBar = (RelativeLayout)convertView.findViewById(R.id.layout_middle2);
        holder.ivSportsType = (ImageView) convertView.findViewById(R.id.ivSportsType);
        holder.scrollView = (ScrollView)convertView.findViewById(R.id.scrollView);
        
        holder.lyWalk = (RelativeLayout)convertView.findViewById(R.id.lyWalk);
        holder.lyRun = (RelativeLayout)convertView.findViewById(R.id.lyRun);
        holder.lySki = (RelativeLayout)convertView.findViewById(R.id.lySki);
        holder.lySkate = (RelativeLayout)convertView.findViewById(R.id.lySkate);
        holder.lyCycle = (RelativeLayout)convertView.findViewById(R.id.lyCycle);
        
        holder.lyIndicator = (LinearLayout)convertView.findViewById(R.id.lyIndicator);
        holder.lyScrollView = (RelativeLayout)convertView.findViewById(R.id.lyScrollView);
        
        // The sport icon's tag records flag as it was when the row was inflated.
        holder.ivSportsType.setTag(flag);
        convertView.setTag(holder);
        // expand_hint1 holds the group position and expand_hint2 holds -1 to mark a group row,
        // where child rows store their child position; both are set only at inflation, not on
        // rebinds.
        convertView.setTag(R.id.expand_hint1, groupPosition);
        convertView.setTag(R.id.expand_hint2, -1);

    }
    /**
     * Caches a group row's subviews so recycled rows avoid repeated findViewById; initView fills
     * the fields that getGroupView and bindView read.
     */
    private class GroupViewHolder {
        public ImageView groupTiao;

        public ImageView progressIndicator2;

        public TextProgressBar textProgressBar;

        public RelativeLayout parentBar;

        public RelativeLayout layoutUp;
        
        public RelativeLayout layoutChart;
        
        public RelativeLayout layoutSphere;

        public ImageView ivSportsType;
        
        public ScrollView scrollView;
        
        public RelativeLayout lyWalk;
        public RelativeLayout lyRun;
        public RelativeLayout lySki;
        public RelativeLayout lySkate;
        public RelativeLayout lyCycle;
        
        public LinearLayout lyIndicator;
        public RelativeLayout lyScrollView;
        
        
        public SphereControl sphereControlRun;
        public SphereControl sphereControlWalk;
        
        public ViewGroup viewGroup;
        public CircleFlowIndicator circleFlowIndicator;
        public ViewPager viewPaper;
        
        public LinearLayout lyViewPaper;
        public ViewFlow viewFlow;
        
    }

    @Override
    public View getChildView(final int groupPosition,final int childPosition,boolean isLastChild, 
    		View convertView, ViewGroup parent) {
    	// The time label is formatted from the record's start time by DateUtils.getTime.
    	final StepRecord entity = getChild(groupPosition, childPosition);
        final long time = entity.getStartTime();
        final String date = DateUtils.getTime(time);
        // Duration in milliseconds is end minus start, except for type 2, whose stored minutes are
        // converted, e.g. 25 gives 25*60*1000 = 1,500,000 ms.
        long timeSpan = entity.getEndTime() - time;
        final int type = entity.getStepType();
        if(type == 2){
        	timeSpan = entity.getTimeCost()*60*1000;
        }
        float kilometer = entity.getMkilometer();
        float calorie = entity.getCalorie();
        // The detail text is built from type, distance, calories and duration by
        // StringUtils.getStepDetail.
        String detail = StringUtils.getStepDetail(mContext, type, kilometer,
                calorie, timeSpan);
        ChildViewHolder holder;
        // The holder and position tags are created only on inflation; a recycled row returns its
        // holder from the tag.
        if (convertView == null) {
            holder = new ChildViewHolder();
            convertView = inflater.inflate(R.layout.two_status_item, null);
            holder.peopleImage = (ImageView) convertView
                    .findViewById(R.id.imageview_cycle);
            holder.stepDetailLayout = (LinearLayout) convertView
                    .findViewById(R.id.layout_0);
            holder.stepDetail = (TextView) convertView
                    .findViewById(R.id.step_detial);
            holder.timeLine = (TextView) convertView
                    .findViewById(R.id.time_line);
            convertView.setTag(holder);
            convertView.setTag(R.id.expand_hint1, groupPosition);
            convertView.setTag(R.id.expand_hint2, childPosition);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }

        if(holder != null){
            // Icon and text color follow the step type, with 0 and 2 sharing walking's; any other
            // type keeps whatever a recycled row last showed.
            if(type == 0 || type == 2){
            	holder.peopleImage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_step_timeline_walk));
            	holder.stepDetail.setTextColor(mContext.getResources().getColorStateList(R.color.sphere_control_step_green_color));
        		holder.timeLine.setTextColor(mContext.getResources().getColorStateList(R.color.sphere_control_step_green_color));
            }else if(type == 1){
            	holder.peopleImage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_step_timeline_running));
            	holder.stepDetail.setTextColor(mContext.getResources().getColorStateList(R.color.sphere_control_step_orange_color));
        		holder.timeLine.setTextColor(mContext.getResources().getColorStateList(R.color.sphere_control_step_orange_color));
            }
            else if(type == 7){
            	holder.peopleImage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_step_timeline_ski));
            	holder.stepDetail.setTextColor(mContext.getResources().getColorStateList(R.color.font_color_ski));
            	holder.timeLine.setTextColor(mContext.getResources().getColorStateList(R.color.font_color_ski));
            }
            else if(type == 8){
            	holder.peopleImage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_step_timeline_skate));
            	holder.stepDetail.setTextColor(mContext.getResources().getColorStateList(R.color.font_color_skate));
            	holder.timeLine.setTextColor(mContext.getResources().getColorStateList(R.color.font_color_skate));
            }
            else if(type == 9){
            	holder.peopleImage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_step_timeline_cycle));
            	holder.stepDetail.setTextColor(mContext.getResources().getColorStateList(R.color.font_color_cycle));
            	holder.timeLine.setTextColor(mContext.getResources().getColorStateList(R.color.font_color_cycle));
            }
            holder.timeLine.setText(date);
            holder.stepDetail.setText(detail);
            // The record is attached to the detail view's tag, so a handler holding that view can
            // get the record back.
            holder.stepDetail.setTag(entity);
        }
        return convertView;
    }
      
    
    /**
     * Holds a child row's subviews across recyclings, stored as the row's tag.
     */
    private class ChildViewHolder {
        public TextView stepDetail;

        public TextView timeLine;

        public ImageView peopleImage;

        public LinearLayout stepDetailLayout;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Records the positions of the latest query in the fields and always lets children be
        // selected.
        if ((this.groupPosition != groupPosition)
                || (this.childPosition != childPosition)) {
            this.groupPosition = groupPosition;
            this.childPosition = childPosition;
        }
        return true;
    }

    /**
     * Stores the position and state that bindView checks when it binds the group at that position
     * expanded.
     */
    public void setGroupPos(int position,Boolean expand) {
        this.groupPos = position;
        this.expand = expand;
    }


    /**
     * Callback contract that receives the group and child position of a clicked child.
     */
    public interface OnChildListener {
        public void onChildClickListener(int groupPostion, int childPostion);
    }
    
    /**
     * Sets a group row's sport icon: the type at childViewPosition when this group is sportsFlag
     * and a page was recorded, otherwise the first type; an empty type list returns before
     * anything is set, and a type outside the switch leaves the previous background.
     */
    private void setSportsImage(int position,View view,int childViewPosition){
    	int sportsType;
    	if (oneList.get(position).getStepType().isEmpty()) {
    		return;
    	}
    	// childViewPosition is the shared flag, which the page listener keeps within this group's
    	// type list when it is set for this group.
    	if(sportsFlag == position){
        	if(childViewPosition == -1){
        		sportsType = oneList.get(position).getStepType().get(0);
        	}else{
        		sportsType = oneList.get(position).getStepType().get(childViewPosition);
        	}
        }else{
        	sportsType = oneList.get(position).getStepType().get(0);
        }
    	
        switch(sportsType){
        case 0:
        case 2:
        	((ImageView)view.findViewById(R.id.ivSportsType)).setBackgroundResource(R.drawable.ic_step_timeline_walk) ;
        	break;
        case 1:
        	((ImageView)view.findViewById(R.id.ivSportsType)).setBackgroundResource(R.drawable.ic_step_timeline_running);
        	break;
        case 7:
        	((ImageView)view.findViewById(R.id.ivSportsType)).setBackgroundResource(R.drawable.ic_step_timeline_ski);
        	break;
        case 8:
        	((ImageView)view.findViewById(R.id.ivSportsType)).setBackgroundResource(R.drawable.ic_step_timeline_skate);
        	break;
        case 9:
        	((ImageView)view.findViewById(R.id.ivSportsType)).setBackgroundResource(R.drawable.ic_step_timeline_cycle);
        	break;
        }
        
    }

}
