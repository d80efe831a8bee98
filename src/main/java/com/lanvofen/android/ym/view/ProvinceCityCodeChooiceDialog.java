/*
 * Shows a full-width popup at the bottom of the screen that lets the user pick a province and then
 * one of its letters. The constructor loads every province row from the database into
 * shortProvinList. showDialog fills the grid with that list and sets the title. Tapping a province
 * swaps the grid to one cell per character of its carNo. Tapping a single uppercase letter appends
 * it to the title, passes the combined text to the listener and closes the popup. gridViewData is
 * the adapter's backing list, so it is cleared and refilled in place, followed by
 * notifyDataSetChanged.
 */
package com.lanvofen.android.ym.view;

import android.app.Activity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.android.mltcode.ymjjx.R;
import com.lanvofen.android.ym.db.PrivinceCapital;
import com.lanvofen.android.ym.db.PrivinceCapitalDBOper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ProvinceCityCodeChooiceDialog {
    private PopupWindow popOfProvincial;
    private TextView title_provintial;
    private ArrayList<HashMap<String,String>> shortProvinList;
    private ArrayList<HashMap<String, String>> gridViewData;
    private SimpleAdapter provintialAdarpter;
    private GridView contentGridView;

    /**创建一个省份选择框
     * @param act
     * @param listener
     */
    public ProvinceCityCodeChooiceDialog(Activity act,final FrushProvientCitycodeListener listener){
        int mScreenWidth=act.getWindowManager().getDefaultDisplay().getWidth();

        View view = act.getLayoutInflater().inflate(R.layout.privince_carno_choice_layoout, null);
        // Width is the full screen width; the height follows the layout.
        popOfProvincial = new PopupWindow(view,mScreenWidth,ViewGroup.LayoutParams.WRAP_CONTENT,false);
        view.findViewById(R.id.cancle_btn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                popOfProvincial.dismiss();
            }
        });
        title_provintial= (TextView) view.findViewById(R.id.title_provintial);
        contentGridView= (GridView) view.findViewById(R.id.content_gv);
        // Each database row becomes a map with the keys the grid and the click handler read.
        ArrayList<PrivinceCapital> datas = PrivinceCapitalDBOper.getInstance(act.getApplicationContext()).queryAll();
        shortProvinList=new ArrayList<>();

        for(int i=0;i<datas.size();i++){
            PrivinceCapital info=datas.get(i);
            HashMap<String,String> temp=new HashMap<>();
            // Only "content_text" is bound to the cell view; "content_carno" holds the letters
            // used in the second step.
            temp.put("content_text",info.capitalName);
            temp.put("content_carno",info.carNo);
            shortProvinList.add(temp);
        }
        gridViewData=new ArrayList<>();
        // The adapter keeps this list object, so later code must change its contents rather than
        // assign a new list.
        provintialAdarpter=new SimpleAdapter(act,gridViewData, R.layout.privince_carno_choice_item,new String[]{"content_text"},new int[]{R.id.content_tv});
        contentGridView.setAdapter(provintialAdarpter);

        contentGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                HashMap<String, String> map = (HashMap<String, String>) parent.getItemAtPosition(position);
                String title=map.get("content_text");
                String provinceText;
                // A single uppercase letter can only come from the second step, so it finishes the
                // selection.
                if(isABC(title)){
                    // The title already holds the province picked in the first step: province "X"
                    // plus letter "A" gives "XA".
                    provinceText= title_provintial.getText().toString();
                    provinceText+=title;
                    listener.onFrushProvientCitycode(provinceText);
                    title_provintial.setText(provinceText);
                    popOfProvincial.dismiss();
                    return;
                }
                // First step: the title becomes the province text, and the grid is rebuilt from
                // its carNo, so "ABC" gives three cells A, B and C.
                provinceText=title;
                String carNo=map.get("content_carno");
                ArrayList<HashMap<String, String>>list = getCarNos(carNo);
                gridViewData.clear();
                gridViewData.addAll(list);
                provintialAdarpter.notifyDataSetChanged();
                title_provintial.setText(provinceText);


            }

        });

        // With focusable and outside-touchable both set, touching outside the popup dismisses it.
        popOfProvincial.setOutsideTouchable(true);
        popOfProvincial.setFocusable(true);
        popOfProvincial.setAnimationStyle(R.style.AnimationProvincialPopupWindow);


    }

    /**
     * The grid is reset to the province list each time, so a letter grid left from the last
     * opening does not show again.
     */
    public void showDialog(View parent,String provinceCitycode) {
        gridViewData.clear();
        gridViewData.addAll(shortProvinList);
        provintialAdarpter.notifyDataSetChanged();
        // The passed code appears only until the first province tap replaces the title.
        if(title_provintial!=null){
            title_provintial.setText(provinceCitycode);
        }
        popOfProvincial.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        

    }
    /**
     * Returns true only for exactly one character from A to Z; an empty string, lowercase letters
     * and digits all give false.
     */
    public boolean isABC(String abc){
        String regexLetter = "^[A-Z]{1}$";
        Pattern p = Pattern.compile(regexLetter);
        Matcher m = p.matcher(abc);
        return m.matches();
    }

    public ArrayList<HashMap<String,String>> getCarNos(String carNo){
        ArrayList<HashMap<String,String>> arr= new ArrayList<>();
        // A null or empty carNo gives an empty list, which leaves the grid with no cells.
        if(TextUtils.isEmpty(carNo)){
            return arr;

        }
        int size=carNo.length();
        for(int i=0;i<size;i++){
            String text=String.valueOf(carNo.charAt(i));
            // Letter maps have no "content_carno", so they can only be handled by the letter
            // branch.
            HashMap<String,String> temp=new HashMap<>();
            temp.put("content_text",text);
            arr.add(temp);
        }
        return arr;

    }


    /**刷新proviencCitycode
     *
     */
    public interface FrushProvientCitycodeListener{
        /**
         * Receives the province text with the chosen letter appended.
         */
        void onFrushProvientCitycode(String preivencText);
    }
}
