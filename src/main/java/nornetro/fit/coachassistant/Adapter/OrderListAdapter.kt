/*
 * Binds order records to rows that show the product, the buyer's image and name, remaining versus
 * total classes, paid versus total amount, and the order date. Rows can be filtered by buyer name.
 * dataList holds the full set of orders and filterData holds the rows actually shown. Both start
 * as the same list, and reSetData replaces both. The filter reads dataList and writes filterData,
 * and getItemCount and onBindViewHolder use only filterData, so row positions always refer to the
 * filtered list.
 */
package nornetro.fit.coachassistant.Adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.facebook.drawee.view.SimpleDraweeView

import fit.mohot.andriodapp.R
import fit.mohot.andriodapp.model.OrderData

import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date

class OrderListAdapter(dataList: ArrayList<OrderData>) : RecyclerView.Adapter<OrderListAdapter.ViewHolder>(), Filterable {
    var dataList: ArrayList<OrderData>
    private var filterData: ArrayList<OrderData>

    private var userFilter: DataFilter? = null

    init {
        this.dataList = dataList
        // Both fields point to the same list object, so until a filter is published, the shown
        // rows are the full list.
        this.filterData = dataList
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_order, parent, false)

        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        val currentData = filterData.get(position)
        holder.pname_text.setText(currentData.productName)
        holder.imageView.setImageURI(currentData.userData.imageUrl)
        holder.user_name_tv.setText(currentData.userData.userName)

        // The remaining class count comes first; for example, 3 classes left out of 10 shows "3 /
        // 10".
        holder.classNo_tv.setText(currentData.leftClassNo.toString() + " / " + currentData.classNo.toString())

        // The paid amount is total minus leftAmount. "$" is a literal prefix, the comma groups
        // digits by three, and up to two decimals are kept; for example, total 1200 with 300 left
        // shows "$900 / $1,200".
        holder.amount_tv.setText(DecimalFormat("$,###.##").format(currentData.total - currentData.leftAmount) + " / " + DecimalFormat("$,###.##").format(currentData.total))
        val simpleDateFormat = SimpleDateFormat("yyyy/MM/dd")
        // orderDTUTC is treated as seconds and multiplied by 1000 to get the milliseconds that
        // Date expects. The date is formatted in the device's default time zone, so 86400 shows
        // 1970/01/02 in UTC.
        holder.orderTime_tv.setText(simpleDateFormat.format(Date(currentData.orderDTUTC * 1000)))

    }

    override fun getItemCount(): Int {
        return filterData.size
    }

    var mOnItemButtonClickLitener: OnItemButtonClickLitener? = null

    interface OnItemButtonClickLitener {
        fun onItemClick(type: Int, tposition: Int, userData: OrderData)
    }

    fun setOnBillClickLitener(onItemClickLitener: OnItemButtonClickLitener) {
        this.mOnItemButtonClickLitener = onItemClickLitener
    }

    /**
     * Both lists are replaced, which drops any active filter, and all rows are redrawn.
     */
    fun reSetData(newDataList: ArrayList<OrderData>) {
        dataList = newDataList
        filterData = newDataList
        notifyDataSetChanged()
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var pname_text: TextView = itemView.findViewById(R.id.pName_tv) as TextView
        var orderTime_tv: TextView = itemView.findViewById(R.id.orderTime_tv) as TextView
        var classNo_tv: TextView = itemView.findViewById(R.id.classNo_tv) as TextView
        var user_name_tv: TextView = itemView.findViewById(R.id.user_name_tv) as TextView
        var amount_tv: TextView = itemView.findViewById(R.id.amount_tv) as TextView
        var imageView: SimpleDraweeView = itemView.findViewById(R.id.imageView) as SimpleDraweeView

    }

    /**
     * The filter is created on the first call and the same instance is returned on every later
     * call.
     */
    override fun getFilter(): Filter {
        if (this.userFilter == null) {
            this.userFilter = DataFilter()
        }
        return this.userFilter!!
    }


    private inner class DataFilter : Filter() {
        override fun performFiltering(constraint: CharSequence): Filter.FilterResults {
            val results = Filter.FilterResults()
            var list: MutableList<OrderData>
            list = ArrayList<OrderData>()
            results.count = 0
            // A non-empty constraint keeps orders whose buyer name contains it, ignoring case; for
            // example, "an" matches "Ann" and "Dan". An empty constraint returns dataList itself
            // and leaves count at 0, and publishResults reads only the values.
            if ("" != constraint) {
                for (i in dataList.indices) {
                    if (dataList.get(i).userData.userName.toLowerCase().contains(constraint.toString().toLowerCase())) {
                        list.add(dataList.get(i))
                    }
                }
                results.count = list.size
            } else {
                list = dataList
            }

            results.values = list
            return results
        }

        override fun publishResults(constraint: CharSequence, results: FilterResults) {
            // The shown list becomes the filter's result, which is a new list after a search and
            // dataList itself after an empty constraint.
            filterData = results.values as ArrayList<OrderData>
            notifyDataSetChanged()
        }
    }
}
