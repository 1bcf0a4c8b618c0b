/*
 * Shows a bottom-aligned sheet with a title, a cancel label and a grid of share targets. The
 * constructor inflates the layout once, onCreate installs it as the content view, and
 * setShareItems fills the grid and routes a click to the caller's callback. show then sizes the
 * window to the full display width and to the display height minus the status bar height. Clicking
 * a target or cancel dismisses the dialog.
 */
package com.meltavex.estate.android.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.utils.Methods;

import java.util.ArrayList;

public class ShareDialog extends Dialog {

    private Context context=null;
    private TextView titleView = null;
    private TextView cancelView = null;
    private GridView gridView = null;
    ICallBack callback = null;
    private View contentView;
    public ShareDialog(Context context) {
        this(context,R.style.EstateDialog);
    }
    public ShareDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
        this.initViews();
    }
    /**
     * Runs from the constructor, before onCreate, so the views exist as soon as the dialog is
     * built and setShareItems can be called before show.
     */
    public void initViews()
    {
        contentView = LayoutInflater.from(context).inflate(R.layout.share_dialog_layout, null);
        titleView = (TextView)contentView.findViewById(R.id.title);
        cancelView = (TextView)contentView.findViewById(R.id.cancel);
        gridView = (GridView)contentView.findViewById(R.id.share_gridview);
        cancelView.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                
                ShareDialog.this.dismiss();
                
            }
        });
      
    }
    public void setShareItems(ArrayList<ShareItem> items,ICallBack callback){
        // Exactly one item gets a single column; otherwise the layout's column count applies.
        // items must be a list, because the adapter calls size() on it.
        if (items!=null&&items.size()==1) {
            gridView.setNumColumns(1);
        }
        gridView.setAdapter(new ShareAdapter(items));
        gridView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                // callback must be non-null by the time a target is clicked; it receives the grid
                // position, which is also the index into items.
                ShareDialog.this.callback = callback;
                ShareDialog.this.callback.onSelected(position);
                ShareDialog.this.dismiss();                                 
            }
        }); 
        
    }
    public void dismiss()
    {
        super.dismiss();
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(contentView, new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT));
      
    }
    public void show()
    {
        // Window attributes are changed after super.show() has displayed the dialog, and
        // setAttributes applies them to that window.
        super.show();
        Window dialogWindow = this.getWindow();  
        dialogWindow.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        WindowManager m = dialogWindow.getWindowManager();  
        Display d = m.getDefaultDisplay();  // 获取屏幕宽、高用  
        android.view.WindowManager.LayoutParams p = dialogWindow.getAttributes();  // 获取对话框当前的参数值  
        // Full display width; the height is the display height minus Methods.getStatusBarHeight(),
        // so the sheet fills the screen below the status bar.
        p.width = (int) (d.getWidth() * 1);    // 宽度设置为屏幕的1.0  
        int h = d.getHeight() - Methods.getStatusBarHeight();
        
        p.height = h;
        dialogWindow.setAttributes(p);  
           
    }
    /**
     * Receives the clicked position in the list passed to setShareItems.
     */
    public interface ICallBack
    {
        public void onSelected(int item);
    }
    
    
    class ShareAdapter extends BaseAdapter{
        
        ArrayList<ShareItem> items = new ArrayList<ShareItem>();
        public ShareAdapter(ArrayList<ShareItem> items)
        {
            this.items = items;
        }
        
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the boxed position rather than the ShareItem; the click listener uses only
            // the position.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
       
            // Rows are recycled through a ViewHolder kept in the view's tag, so findViewById runs
            // only when a row is first inflated.
            ViewHolder holder = null;
            if (convertView == null) {
                convertView=LayoutInflater.from(context).inflate(R.layout.share_dialog_item, null);
                holder = new ViewHolder(convertView);        
                 convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.icon.setImageResource(items.get(position).iconRes);
            holder.label.setText(items.get(position).title);
            return convertView;
        }
        class ViewHolder {
            ImageView icon;
            TextView label;

            public ViewHolder(View v) {

                  icon=(ImageView)v.findViewById(R.id.share_item_image);

                  label = (TextView)v.findViewById(R.id.share_item_text);

            }
        }
        
    }
}
