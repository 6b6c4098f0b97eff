/*
 * List adapter for rows stored as HashMaps. A row with a KEY_HEADER entry shows a header label and
 * a select-all checkbox. Every other row shows its "name" and an icon, plus its own checkbox on
 * BookmarkListView or HistoryListView. The checked rows live in selectedItems, and the header box
 * and row boxes keep that list and allSelected2 in step. Each change is passed to
 * CacheHelper.sendSelectedItems under KEY_DISEASE_PORTAL. Bound row checkboxes are gathered in
 * checkBoxes3 so select-all can tick or clear them. notifyDataSetChanged calls refresh with the
 * same key before the list is redrawn.
 */
package com.priratec.mimsconsult;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mimsconsult.mims.com.R;

import java.util.ArrayList;
import java.util.HashMap;

public final class DiseasePortalAdapter extends ListAdapterBase {

   /**
    * The three lists and the inflater are set up before refresh runs with false;
    * notifyDataSetChanged passes true instead.
    */
   public DiseasePortalAdapter(Activity activity, ArrayList arraylist)
   {
      this.activity = activity;
      items = arraylist;
      this.selectedItems = new ArrayList();
      this.checkBoxes3 = new ArrayList();
      inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      refresh("KEY_DISEASE_PORTAL", false);
   }

   @Override
public final int getCount()
   {
      int i = items!=null&&items.size() > 0 ? items.size() : 0;
      return i;
   }

   @Override
public final Object getItem(int i)
   {
      // Returns the position boxed, not the row map; getView reads the map straight from items.
      return Integer.valueOf(i);
   }

   @Override
public final long getItemId(int i)
   {
      return i;
   }

   @Override
public final View getView(int i, View view, ViewGroup viewgroup)
   {
      DiseasePortalViewHolder viewholder = null;
      // Every item must be a HashMap, and a row counts as a header whenever its KEY_HEADER value
      // is non-null.
      final HashMap rec = (HashMap)items.get(i);
      boolean flag; 
      if(rec.get("KEY_HEADER") != null)
         flag = true;
      else
         flag = false;
      // A recycled view carries its holder as the tag, so the four child lookups happen only when
      // a view is first inflated.
      if(view == null)
      {
         view = inflater.inflate(R.layout.disease_portal_list_item, null);
         viewholder = new DiseasePortalViewHolder();
         viewholder.checkBox = (CheckBox)view.findViewById(R.id.ckItem);
         viewholder.headerView = (TextView)view.findViewById(R.id.tvHeader);
         viewholder.titleView = (TextView)view.findViewById(R.id.title);
         viewholder.icon = (ImageView)view.findViewById(R.id.accessory);
         view.setTag(viewholder);
      } else
      {
         viewholder = (DiseasePortalViewHolder)view.getTag();
      }
      if(flag)
      {
          // The header's box becomes the select-all box and is restored from allSelected2, so a
          // rebound header shows the current state.
          selectAllBox = viewholder.checkBox;
         selectAllBox.setChecked(this.allSelected2);
         viewholder.checkBox.setVisibility(View.VISIBLE);
         viewholder.checkBox.setOnClickListener(new View.OnClickListener() {

            public final void onClick(View view)
            {
               boolean flag = selectAllBox.isChecked();
               int j = 0;
               if(flag)
               {
                  // Every stored checkbox is ticked.
                  for(j = 0; j < checkBoxes3.size(); j++)
                  {
                     ((CheckBox)checkBoxes3.get(j)).setChecked(true);
                     allSelected2 = true;
                  }

                  // the first entry is the header row
                  selectedItems.clear();
                  // With one header and three rows, selectedItems ends holding the three row maps,
                  // the count the row listener compares against.
                  for(j = 1; j < items.size(); j++)
                     selectedItems.add(items.get(j));

               } else
               {
                  allSelected2 = false;
                  for(j = 0; j < checkBoxes3.size(); j++)
                     ((CheckBox)checkBoxes3.get(j)).setChecked(false);

                  selectedItems.clear();
               }
               com.github.clans.fab.CacheHelper.sendSelectedItems(activity, selectedItems, "KEY_DISEASE_PORTAL");
            }
         });
         viewholder.icon.setVisibility(View.GONE);
         viewholder.titleView.setVisibility(View.GONE);
         viewholder.headerView.setVisibility(View.VISIBLE);
      } else
      {
         viewholder.icon.setVisibility(View.VISIBLE);
         viewholder.headerView.setVisibility(View.GONE);
         viewholder.titleView.setVisibility(View.VISIBLE);
         final CheckBox checkBox = viewholder.checkBox;
         // The checked state comes from selectedItems, not from the recycled box, so a reused view
         // shows this row's own selection.
         checkBox.setChecked(selectedItems.contains(rec));
         // A view that held the header may be reused for a plain row; dropping the reference keeps
         // select-all changes off that box.
         if(selectAllBox == checkBox)
            selectAllBox = null;
         // The contains check stores each recycled CheckBox once, so the list grows only with the
         // number of inflated views.
         if(!checkBoxes3.contains(checkBox))
            checkBoxes3.add(checkBox);
         if(activity.getClass().equals(BookmarkListView.class) || activity.getClass().equals(HistoryListView.class))
         {
            checkBox.setVisibility(View.VISIBLE);
            checkBox.setOnClickListener(new View.OnClickListener() {

               public final void onClick(View view)
               {
                  if(checkBox.isChecked())
                     selectedItems.add(rec);
                  else
                     selectedItems.remove(rec);
                  // All rows count as selected when the size equals items minus the header: with 4
                  // items, 3 selections tick the header box and 2 clear it.
                  if(selectedItems.size() == -1 + items.size())
                  {
                     if(selectAllBox != null)
                        selectAllBox.setChecked(true);
                     allSelected2 = true;
                  } else
                  {
                     if(selectAllBox != null)
                        selectAllBox.setChecked(false);
                     allSelected2 = false;
                  }
                  com.github.clans.fab.CacheHelper.sendSelectedItems(activity, selectedItems, "KEY_DISEASE_PORTAL");
               }
            });
         } else
         {
            checkBox.setVisibility(View.GONE);
         }
         String s = (String)rec.get("name");
         if(s!=null)
            viewholder.titleView.setText(s);
      }
      return view;
   }

   @Override
   public final void notifyDataSetChanged()
   {
      // refresh runs with true before the base class notifies observers, so the redraw starts only
      // after it returns.
      refresh("KEY_DISEASE_PORTAL", true);
      super.notifyDataSetChanged();
   }

   /**
    * True while every row is selected; the header box is set from it on each bind.
    */
   boolean allSelected2;
   /**
    * The header row's checkbox, or null once its view was rebound as a plain row.
    */
   CheckBox selectAllBox;
   /**
    * Every row CheckBox bound so far, ticked or cleared together by select-all.
    */
   ArrayList checkBoxes3;
   /**
    * Each adapter keeps the inflater of its own activity.
    */
   private LayoutInflater inflater = null;

}
