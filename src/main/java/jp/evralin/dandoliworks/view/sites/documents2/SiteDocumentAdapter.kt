/*
 * Shows document categories as RecyclerView rows of a name and a count, with a substring filter.
 * setCategories keeps the full list in categories and a copy in filteredCategories, and the rows
 * always show that copy. filterCategories rebuilds the copy from the full list. When a row is
 * bound, the size of documents is added to the count of the one category whose id matches the
 * first document's type_id. A tap reports the id and name of the row that was tapped.
 */
package jp.evralin.dandoliworks.view.sites.documents2

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import jp.evralin.dandoliworks.R
import jp.evralin.dandoliworks.domain.models.SiteDocument
import jp.evralin.dandoliworks.domain.models.SiteDocumentCategory

class SiteDocumentAdapter: RecyclerView.Adapter<RecyclerView.ViewHolder>() {

	class CategoryViewHolder(val view: View) : RecyclerView.ViewHolder(view)

	interface OnCategoryClickListener {
		fun onCategoryClick(categoryId: Int, categoryName: String)
	}

	var listener: OnCategoryClickListener? = null

	private var categories: List<SiteDocumentCategory> = listOf()
	// 本当のデータ is categories (別に残す)
	// フィルター後の表示
	private var filteredCategories = mutableListOf<SiteDocumentCategory>()

	// 先頭の type_id と同じカテゴリーの件数に加算するドキュメント
	var documents: List<SiteDocument>? = listOf()

	fun createCategoryViewHolder(parent: ViewGroup, viewType: Int): CategoryViewHolder {
		val view = LayoutInflater.from(parent.context).inflate(R.layout.site_document_category_list_item, parent, false)
		val holder = CategoryViewHolder(view)
		holder.view.setOnClickListener {
			// adapterPosition is NO_POSITION (-1) while a row is being removed, so the index
			// access throws and the catch drops the click.
			val index = holder.adapterPosition
			try {
				val name = filteredCategories[index].name
				listener?.onCategoryClick(filteredCategories[index].category_id, name)
			} catch (e: IndexOutOfBoundsException) {
				// Do nothing
			}
		}
		return holder
	}

	fun setCategories(items: List<SiteDocumentCategory>) {
		filteredCategories = mutableListOf()
		categories = items
		for (category in categories) {
			// The shown list holds copies, so changing it never touches the full list that
			// filtering reads from.
			filteredCategories.add(category.copy(name = category.name))
		}
		notifyDataSetChanged()
	}

	fun bindCategory(holder: CategoryViewHolder, position: Int) {
		val view = holder.view
		val categoryId = filteredCategories[position].category_id
		// If documents is null or empty, the right side is null and never equals an Int, so the
		// count gets nothing added. That is also why the !! below can only run on a non-null list.
		val extraCount = if (categoryId == documents?.firstOrNull()?.type_id?.toInt()) {
			documents!!.size
		} else {
			0
		}
		// Example: a category with id 3 and document_count 5, with three documents whose first has
		// type_id 3, shows "8" followed by the quantity suffix string.
		val imgCnt = (filteredCategories[position].document_count + extraCount).toString() + view.resources.getString(R.string.document_category_quantity)

		val categoryName = view.findViewById<TextView>(R.id.site_document_category_name)
		categoryName.text = filteredCategories[position].name
		val categoryImgCnt = view.findViewById<TextView>(R.id.site_document_category_img_cnt)
		categoryImgCnt.text = imgCnt
	}

	override fun getItemCount(): Int {
		return filteredCategories.size
	}

	override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
		bindCategory(holder as CategoryViewHolder, position)
	}

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
		return createCategoryViewHolder(parent, viewType)
	}

	fun filterCategories(filterString: String?): Int {
		filteredCategories = mutableListOf()

		if (filterString == null) {
			// A null filter restores every category, and setCategories sends its own change
			// notification.
			setCategories(categories)
		} else {
			val extractedFromCategories = categories
					.filter { category ->
						category.name.contains(filterString)
					}
			for (category in extractedFromCategories) {
				filteredCategories.add(category.copy(name = category.name))
			}
			notifyDataSetChanged()
		}

		// Returns the number of rows now shown, which is 0 when nothing matched.
		return filteredCategories.size
	}
}
