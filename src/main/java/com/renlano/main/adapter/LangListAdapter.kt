/*
 * Shows a list of LangModel entries as single-choice rows, each displaying the entry's self_name.
 * The list view asks getCount for the size and calls getView for each visible position. getView
 * either inflates a fresh row and caches its TextView in a ViewHolder tag, or reuses a recycled
 * row through that tag.
 */
package com.renlano.main.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import com.renlano.main.R
import com.renlano.main.model.LangModel

class LangListAdapter(ctx: Context,
                      internal var data: List<LangModel>) : BaseAdapter() {
    internal var ctx: Context
    internal var lInflater: LayoutInflater

    init {
        this.ctx = ctx
        lInflater = ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    }

    override fun getCount(): Int {
        return data.size
    }

    override fun getItem(position: Int): Any {
        return data[position]
    }

    /**
     * The id is only the position, so it names a slot rather than a LangModel, and an item gets a
     * new id if data is reordered.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // используем созданные, но не используемые view
        var view = convertView
        val holder: ViewHolder
        if (view == null) {
            view = lInflater.inflate(R.layout.single_choice_items, parent, false)
            holder = ViewHolder()

            holder.txtsname = view!!.findViewById(R.id.singleitemId) as TextView
            view.setTag(holder)
        } else {
            holder = view.getTag() as ViewHolder
        }

        holder.txtsname!!.setText(data[position].self_name)

        return view
    }

    class ViewHolder {
        var txtsname: TextView? = null
    }
}
