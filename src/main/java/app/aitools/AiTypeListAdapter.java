/*
 * Shows writing scenes inside a single RecyclerView item that holds one or two horizontal rows of
 * AiTypeSelectAdapter chips. Up to seven scenes go in one row. More are split across two rows, and
 * the first row gets the extra scene when the count is odd. Each row's selection is forwarded to
 * the PanelCallback set here. When that callback is set, a choice in one row clears the highlight
 * in the other, so only one chip looks selected across both rows.
 */
package app.aitools;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torrator.qingyan.R;
import com.torrator.qingyan.bean.HomeBottomData;

import java.util.ArrayList;
import java.util.List;

import app.home.AiPanelHelper;

/**
 * 写作分类Adapter
 */
public class AiTypeListAdapter  extends RecyclerView.Adapter {
   /**
    * Filled with a shallow copy in the constructor, so later changes to the caller's list are not
    * seen until a new adapter is built.
    */
   public List items = new ArrayList();
   public Activity activity;
   /**
    * Outer callback. When it is null, chips still highlight on tap but nothing is reported and the
    * other row is not cleared.
    */
   public AiPanelHelper.PanelCallback listener;


    public AiTypeListAdapter(List items, Activity context){
        this.items.clear();
        this.items.addAll(items);
        this.activity = context;
    }

    public static class AiTypeListViewHolder extends RecyclerView.ViewHolder{
        public RecyclerView rowOne;
        public RecyclerView rowTwo;
        public AiTypeListViewHolder(View itemView) {
            super(itemView);
            rowOne = itemView.findViewById(R.id.rv_list_one);
            rowTwo = itemView.findViewById(R.id.rv_list_two);
        }
    }

    @Override
    public AiTypeListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
           View view  = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_aitype_list, parent, false);
           return new AiTypeListViewHolder(view);

    }

    @Override
    public void onBindViewHolder( RecyclerView.ViewHolder holder, int position) {
           bindRows((AiTypeListViewHolder) holder, position);
    }

    public void setListener(AiPanelHelper.PanelCallback listener){
        this.listener = listener;
    }



    @Override
    public int getItemCount() {
        // Always one item: the whole panel is one view holding both rows, so all scenes are laid
        // out in a single bind.
        return 1;
    }

    /**
     * Each bind creates fresh layout managers and fresh row adapters starting with no selection
     * (-1), so any earlier highlight is lost on rebind.
     */
    public void bindRows( AiTypeListViewHolder holder,int position){
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        holder.rowOne.setLayoutManager(layoutManager);
        // A second manager is required because one LinearLayoutManager cannot be attached to two
        // RecyclerViews.
        layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        holder.rowTwo.setLayoutManager(layoutManager);
           // Seven or fewer scenes fit in the first row, and the second row is hidden.
           if (items.size() <= 7){
               holder.rowOne.setVisibility(View.VISIBLE);
               holder.rowTwo.setVisibility(View.GONE);
               AiTypeSelectAdapter adapter = new AiTypeSelectAdapter(items,activity,-1);
               holder.rowOne.setAdapter(adapter);

               adapter.setListener(new AiPanelHelper.PanelCallback() {
                   @Override
                   public void onSceneChanged(HomeBottomData.SceneData sceneData) {
                       if (getListener() != null){
                           getListener().onSceneChanged(sceneData);
                       }
                   }
               });


           }else {
               holder.rowOne.setVisibility(View.VISIBLE);
               holder.rowTwo.setVisibility(View.VISIBLE);
               // For example, nine scenes split into rows of five and four.
               List rowList = splitInHalf(items);
               AiTypeSelectAdapter adapterOne = new AiTypeSelectAdapter((List<HomeBottomData.SceneData>) rowList.get(0),activity,-1);
               holder.rowOne.setAdapter(adapterOne);
               AiTypeSelectAdapter adapterTwo = new AiTypeSelectAdapter((List<HomeBottomData.SceneData>) rowList.get(1),activity,-1);
               holder.rowTwo.setAdapter(adapterTwo);

               adapterOne.setListener(new AiPanelHelper.PanelCallback() {
                   @Override
                   public void onSceneChanged(HomeBottomData.SceneData sceneData) {
                       if (getListener() != null){
                           getListener().onSceneChanged(sceneData);
                           // Row one reports first, then clears row two. A tap that deselects also
                           // reports null here.
                           adapterTwo.setSelectedIndex(-1);
                       }
                   }
               });
               adapterTwo.setListener(new AiPanelHelper.PanelCallback() {
                   @Override
                   public void onSceneChanged(HomeBottomData.SceneData sceneData) {
                       if (getListener() != null){
                           // Row two clears row one before reporting, which is the reverse of row
                           // one's order.
                           adapterOne.setSelectedIndex(-1);
                           getListener().onSceneChanged(sceneData);
                      }
                   }
               });
           }
    }

    /**
     * Rounds the midpoint up: 9 items give (9 + 1) / 2 = 5, so indexes 0-4 and 5-8, while 8 items
     * give 4 and 4. Both halves are new lists, so later changes to the source do not reach them.
     * An empty list yields two empty lists.
     */
    public static List splitInHalf(List<HomeBottomData.SceneData> items) {
        List resultList = new ArrayList();

        int middleIndex = (items.size() + 1) / 2;

        List<HomeBottomData.SceneData> firstHalf = new ArrayList<>(items.subList(0, middleIndex));
        List<HomeBottomData.SceneData> secondHalf = new ArrayList<>(items.subList(middleIndex, items.size()));

        resultList.add(firstHalf);
        resultList.add(secondHalf);

        return resultList;
    }

    public AiPanelHelper.PanelCallback getListener() {
        return listener;
    }

}
