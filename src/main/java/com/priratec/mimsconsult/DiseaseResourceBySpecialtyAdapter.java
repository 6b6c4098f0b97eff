/*
 * ArrayAdapter listing DiseaseResource titles for DiseaseResourceListBySpecialtyActivity, with
 * only a name view per row. It keeps the list in its own field for counting and lookup and caches
 * the name view in a holder set as the view's tag.
 */
package com.priratec.mimsconsult;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import cn.mimsconsult.mims.com.R;

import com.priratec.mimsconsult.domain.DiseaseResource;

import java.util.List;

final class DiseaseResourceBySpecialtyAdapter extends ArrayAdapter {

   public DiseaseResourceBySpecialtyAdapter(DiseaseResourceListBySpecialtyActivity activity, 
    		  Context context, int i, List list)
   {
      super(context, 17367043, list);
      items = list;
   }

   private DiseaseResource itemAt(int i)
   {
      // The cast is unchecked, so every list element must be a DiseaseResource.
      return (DiseaseResource)items.get(i);
   }

   @Override
public final int getCount()
   {
      int i = items != null&&items.size() > 0 ? items.size() : 0;
      return i;
   }

   @Override
public final Object getItem(int i)
   {
      return itemAt(i);
   }

   @Override
public final View getView(int i, View view, ViewGroup viewgroup)
   {
      if(view == null)
      {
         // Shares its row layout with DiseaseResourceAdapter, but only the name view is looked up
         // and the image view stays as inflated.
         view = LayoutInflater.from(getContext()).inflate(R.layout.diseaseresource_row_item, viewgroup, false);
         holder = new DiseaseResourceBySpecialtyViewHolder();
         holder.nameView = (TextView)view.findViewById(R.id.tvDiseaseResourceName);
         view.setTag(holder);
      } else
      {
         holder = (DiseaseResourceBySpecialtyViewHolder)view.getTag();
      }
      DiseaseResource diseaseresource = itemAt(i);
      if(diseaseresource != null)
      {
         TextView textview = holder.nameView;
         String s = diseaseresource.title;
         textview.setText(s);
      }
      return view;
   }

   private List items;
   private DiseaseResourceBySpecialtyViewHolder holder;
}
