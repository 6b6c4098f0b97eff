/*
 * ArrayAdapter that shows DiseaseResource items as rows with the resource title. When a resource
 * has an image URL, the row also shows an icon loaded by a ScaledImageTask. It keeps its own
 * reference to the list for counting and lookup. Each row's views are cached in a
 * DiseaseResourceViewHolder stored as the view's tag.
 */
package com.priratec.mimsconsult;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mimsconsult.mims.com.R;

import com.priratec.mimsconsult.domain.DiseaseResource;
import com.priratec.mimsconsult.services.ScaledImageTask;

import java.util.List;

final class DiseaseResourceAdapter extends ArrayAdapter {

   public DiseaseResourceAdapter(DiseaseResourceListActivity activity, Context context, int i, List list)
   {
      // The list goes to the base class and is also kept in items, which getCount, getItem and
      // getView read.
      super(context, 17367043, list);
      items = list;
   }

   /**
    * The cast is unchecked, so every list element must be a DiseaseResource.
    */
   private DiseaseResource itemAt(int i)
   {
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
         view = LayoutInflater.from(getContext()).inflate(R.layout.diseaseresource_row_item, viewgroup, false);
         holder = new DiseaseResourceViewHolder();
         holder.nameView = (TextView)view.findViewById(R.id.tvDiseaseResourceName);
         holder.iconView = (ImageView)view.findViewById(R.id.imgDiseaseRessource);
         view.setTag(holder);
      } else
      {
         holder = (DiseaseResourceViewHolder)view.getTag();
      }
      DiseaseResource diseaseresource = itemAt(i);
      if(diseaseresource != null)
      {
         TextView textview = holder.nameView;
         String s = diseaseresource.title;
         textview.setText(s);
         if(diseaseresource.imageUrl != null)
         {
            holder.iconView.setVisibility(View.VISIBLE);
            // A new image task starts on each bind, recycled views included.
            new ScaledImageTask(holder.iconView, null).execute(diseaseresource.imageUrl);
         } else
         {
            // Hiding the icon when there is no URL stops a recycled row from showing the previous
            // resource's image.
            holder.iconView.setVisibility(View.GONE);
         }
      }
      return view;
   }

   private List items;
   private DiseaseResourceViewHolder holder;
}
