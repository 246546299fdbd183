/*
 * Fills tiles in a RecyclerView, one Parameter per tile. isWeather picks the mode for every row:
 * weather rows show a label, value and unit, and some labels are swapped for string resources.
 * Other rows show an abbreviated name and value at a larger size. After that, value and unit are
 * coloured from Helper by name and value, except wind direction, which copies the label's colours.
 */
package com.selmeto.seveninchambient.adapters

import android.app.Activity
import android.content.Context
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.selmeto.seveninchambient.R
import com.selmeto.seveninchambient.model.Parameter
import com.selmeto.seveninchambient.utils.Helper
import java.lang.ref.WeakReference

class PortraitThemeGasesAdapter(
    var dataSet: ArrayList<Parameter>,
    val isWeather: Boolean,
    val activity: Activity,
) :
    RecyclerView.Adapter<PortraitThemeGasesAdapter.ViewHolder>() {
    private val activityRef: WeakReference<Activity> = WeakReference(activity)
    /**
     * Set in onCreateViewHolder, which RecyclerView calls before any holder it creates is bound,
     * so onBindViewHolder can use it.
     */
    private lateinit var mContext: Context

    /**
     * Provide a reference to the type of views that you are using
     * (custom ViewHolder)
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val txtGas: TextView = itemView.findViewById(R.id.txt_gas)
        val txtGasValue: TextView = itemView.findViewById(R.id.txt_gas_value)
        val txtGasUnit: TextView = itemView.findViewById(R.id.txt_gas_unit)
        val rlContainer: RelativeLayout = itemView.findViewById(R.id.container)
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        // Create a new view, which defines the UI of the list item
        val view = LayoutInflater.from(viewGroup.context)
            .inflate(R.layout.item_portrait_theme_gases, viewGroup, false)
        mContext = viewGroup.context
        return ViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {

        // Get element from your dataset at this position and replace the
        // contents of the view with that element
        val parameter = dataSet[position]
        if (isWeather) {
            viewHolder.txtGas.text = parameter.name
            // Name checks ignore case, so "TEMPERATURE" also gets the localized label.
            if (parameter.name.equals("Temperature", ignoreCase = true)) {
                viewHolder.txtGas.text = mContext.getString(R.string.temp)
            }
            if (parameter.name.equals("Humidity", ignoreCase = true)) {
                viewHolder.txtGas.text = mContext.getString(R.string.humi)
            }
            viewHolder.txtGasValue.text = parameter.value
            viewHolder.txtGasUnit.text = parameter.unit
            // getDimension already returns pixels, so COMPLEX_UNIT_PX keeps the size from being
            // scaled a second time.
            viewHolder.txtGas.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.resources.getDimension(com.intuit.ssp.R.dimen._9ssp))
        } else {
            viewHolder.txtGas.text = Helper.getAbbreviatedName(parameter.name)
            viewHolder.txtGasValue.text = parameter.value
            viewHolder.txtGas.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.resources.getDimension(com.intuit.ssp.R.dimen._10ssp))
        }
        // Wind direction has no colour scale, so its text takes the label's plain colour.
        if (!parameter.name.equals("Wind\nDirection", ignoreCase = true)) {
            val color = ContextCompat.getColor(mContext, Helper.getColorCodeForParameter(parameter.name, parameter.value))
            viewHolder.txtGasValue.setTextColor(color)
            viewHolder.txtGasUnit.setTextColor(color)
        } else {
            // Resetting to the label's ColorStateList clears a colour left by an earlier binding
            // when a holder is reused.
            viewHolder.txtGasValue.setTextColor(viewHolder.txtGas.textColors)
            viewHolder.txtGasUnit.setTextColor(viewHolder.txtGas.textColors)
        }

        viewHolder.rlContainer.setOnClickListener {
        }
    }

    override fun getItemCount(): Int {
        // Reads the live size of dataSet, a var, so the count follows any list assigned to it once
        // the adapter is notified.
        return dataSet.size
    }
}
