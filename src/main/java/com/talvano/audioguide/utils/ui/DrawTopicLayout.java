/*
 * Arranges a caller-supplied list of tag TextViews into wrapped rows that fit the screen width.
 * compute registers a one-shot global layout listener on rl. When that listener fires, it removes
 * itself, records each tag's measured width and runs drawLayout. drawLayout clears rl, adds an
 * optional title to ll, and splits the recorded widths into rows by greedy accumulation. It then
 * adds the first horizontal row and a vertical stack of the remaining rows to ll, followed by a
 * divider when there is a title. Widths must be recorded by compute before drawLayout runs.
 */
package com.talvano.audioguide.utils.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvano.audioguide.R;
import com.talvano.audioguide.utils.CommonUtil;
import com.talvano.audioguide.utils.network.Utils;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class DrawTopicLayout {
	/**
	 * 存放生成的标签集合
	 */
	private List<TextView> textViewList = new ArrayList<TextView>();
	/**
	 * 标签集合的宽度
	 */
	private List<Integer> textViewWidth = new ArrayList<Integer>();
	/**
	 * 标签所在的组件,我这里是RelativeLayout
	 */
	private RelativeLayout rl ;
	/**
	 *layout上的标题；
	 */
	private String title = "";
	/**
	 * 根据标签宽度将标签掉线分组需要添加到的容器
	 */
	private LinearLayout ll = null ;
	/**
	 * This must be an Activity, because drawLayout casts it to read the display metrics.
	 */
	private Context mcontext = null;
	
	/**
	* @param r
	* 			  标签所在的layout
	* @param ll 
	* 			生成的标签放到的LinearLayout
	* @param textViewList
	* 			 标签的集合，容器		
	* @param title
	* 			  标题
	*/
	public DrawTopicLayout (Context context,RelativeLayout r,LinearLayout ll,List<TextView> textViewList,String title){
		// The caller's list replaces the field's initial empty list, so the tags are shared with
		// the caller and not copied.
		this.rl = r;
		this.ll = ll;
		this.title = title;
		this.mcontext = context;
		this.textViewList = textViewList;
	}
	
	@SuppressLint("WrongCall")
	public void compute (){
		// Widths are only known after a layout pass, so measuring waits for the tree's next global
		// layout.
		rl.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						// Removing the listener first makes it run once. The API-level check picks
						// whichever removal method the running platform provides.
						if (Utils.hasJellyBean()) {
							rl.getViewTreeObserver().removeOnGlobalLayoutListener(this);
						} else {
							rl.getViewTreeObserver().removeGlobalOnLayoutListener(this);
						}
						for (int i = 0; i < textViewList.size(); i++) {
							textViewWidth.add(textViewList.get(i).getWidth());
						}
						drawLayout();
					
					}
				});
	}
	/***
	 *根据宽度来分组，并为每组添加一个LinearLayout然后将每组放到创建的Layout中，在将Layout添加到ViewGroup中；
	 */
	public void drawLayout(){
		this.rl.removeAllViews();
		if(!CommonUtil.isEmptyOrNull(title)){
			addTitleView(title);
		}
		
		int space = CommonUtil.dipTopx(mcontext, 8);
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) mcontext).getWindowManager().getDefaultDisplay().getMetrics(dm);// 获取手机屏幕相关属性
		// With an 8dp gap, the usable width is the screen width minus four gaps; on a 1080 px
		// screen at 3x density the gap is 24 px and the row limit is 1080 - 96 = 984 px.
		int screenWidth = dm.widthPixels - 4 * space; // 屏幕宽度减去间距后的可用宽度
		boolean islastItem = false;
		int w = 0; 
		// 每行最后一个TextView的索引
		List<Integer> curLine = new ArrayList<Integer>();
		int curE = 0;
		// First row: widths accumulate with a gap after each tag that fits, and curE ends at the
		// last tag that fits. If the first tag alone is too wide, it still gets its own row.
		// Example with limit 984, gap 24 and widths 400, 400, 300: 400 fits (w 424), 824 fits (w
		// 848), 1148 overflows, so curE = 1. With no tags, curLine becomes [0] and no views are
		// added.
		for (int i = 0; i < textViewWidth.size(); i++) {
				w += textViewWidth.get(i);
				
				if(w > screenWidth && i == 0) {// 第一个标签就超出一行
					 curE = i;	
					break;
				} else if(w > screenWidth) { // 此行不够了
					curE = i - 1;	
					break;
				} else{
					if( textViewList.get(i).getLineCount() > 2 ){
					}
					w += space;
					curE = i;	
				}	
		}
		curLine.add(curE);
		int nextE = 0;
		// Each later row starts after the previous row's last index and uses the same greedy rule.
		// The loop ends when a pass adds no index beyond the previous end, which happens once
		// every tag is placed.
		while(!islastItem) {
		w = 0; 
		for (int i=curLine.get(curLine.size()-1)+1;i<textViewWidth.size();i++) {
			
				w += textViewWidth.get(i);
				
				if(w > screenWidth && i == curLine.get(curLine.size()-1)+1) {// 该行第一个标签就超出一行
					 nextE = i;	
					break;
				} else if(w > screenWidth) { // 此行不够了
					nextE = i - 1;	
					break;
				} else{
					nextE = i;	
					w += space;
				}	
		}
		if(nextE>curLine.get(curLine.size()-1))
			curLine.add(nextE);
		else 
			islastItem=true;
		}
		LinearLayout in_1 = creatLinear(LinearLayout.HORIZONTAL);
		// in_1 holds tags 0 through curLine[0], with a blank TextView one gap wide between tags
		// but not after curE.
		for(int i=0;i<textViewList.size();i++){
			if(i<=curLine.get(0)){
				// addView throws if a tag still has a parent, so the tags must be detached before
				// this runs.
				in_1.addView(textViewList.get(i));
				if(i!=curE){
					TextView tv  = new TextView(mcontext);
					tv.setWidth(space);
					in_1.addView(tv);
					if(tv.getLineCount()>1){
						in_1.removeView(tv);
						curLine.set(0, curLine.get(0)-1);
					}
				}
			}
		}
		LinearLayout in_2 = creatLinear(LinearLayout.VERTICAL);
		// Each later row j becomes its own horizontal LinearLayout. It holds tags curLine[j-1]+1
		// through curLine[j], with spacers between them, and is stacked inside the vertical in_2.
		for(int j=1;j<curLine.size();j++){
			LinearLayout linear_tmp = creatLinear(LinearLayout.HORIZONTAL);
			for(int i=curLine.get(j-1)+1;i<=curLine.get(j);i++){
				linear_tmp.addView(textViewList.get(i));
				if(i!=curLine.get(j)){
					TextView tv2  = new TextView(mcontext);
					tv2.setWidth(space);
					linear_tmp.addView(tv2);
				}
			}
			in_2.addView(linear_tmp);
		}
		ll.addView(in_1);
		ll.addView(in_2);
		if(!CommonUtil.isEmptyOrNull(title)){
			addLineView();
		}
	}
	
	/**
	 * Builds a full-width, wrap-height LinearLayout. Vertical containers skip the margin because
	 * the rows inside them carry it.
	 */
	private LinearLayout creatLinear( int orientation){
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		
		// Only horizontal rows get the 10dp top margin.
		if(LinearLayout.VERTICAL != orientation)
			lp1.topMargin = CommonUtil.dipTopx(mcontext, 10);
		
		LinearLayout lin1 = new LinearLayout(mcontext);
		lin1.setOrientation(orientation);
		lin1.setLayoutParams(lp1);
		return lin1;
		
	}
	/**
	 * The title is 18sp dark gray text added to ll before any rows, so it sits above them.
	 */
	private void addTitleView(String str) {
        TextView titleView = new TextView(mcontext);
        titleView.setTop(CommonUtil.dipTopx(mcontext, 10));
		titleView.setText(str);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		titleView.setTextColor(mcontext.getResources().getColor(R.color.dark_gray));
		ll.addView(titleView);
	}
	/**
	 * Adds a full-width divider 0.5dp high, with 10dp above and below, after the rows. drawLayout
	 * calls it only when a title was shown.
	 */
	private void addLineView(){
		View v = new View(mcontext);   
    	v.setBackgroundColor(mcontext.getResources().getColor(R.color.gray_line));
    	LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
    			LinearLayout.LayoutParams.MATCH_PARENT, 
    			CommonUtil.dipTopx(mcontext,0.5f));
    	lp.topMargin = CommonUtil.dipTopx(mcontext,10);
    	lp.bottomMargin = CommonUtil.dipTopx(mcontext,10);
    	v.setLayoutParams(lp);
    	ll.addView(v);
	}
	
	
}
