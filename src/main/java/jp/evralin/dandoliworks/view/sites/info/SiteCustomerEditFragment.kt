/*
 * Lets the user edit the customer (owner) of a site and save it to the server. The screen is
 * filled from the site held in an activity-scoped SiteViewModel and the cached "sites" app config.
 * When the toolbar button is tapped, buildOwner reads every field into a new Owner and sends it
 * with updateOwner. On success the returned owner replaces the one on the shared site and the
 * screen closes. On failure the server's field errors are shown under the matching inputs. A
 * prefecture picker and a list of custom "original" items (OriginalEditAdapter) also feed the
 * saved owner.
 */
package jp.evralin.dandoliworks.view.sites.info

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.ActionMenuView
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.internal.LinkedTreeMap
import com.google.gson.reflect.TypeToken

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.PublishSubject
import jp.evralin.dandoliworks.App
import jp.evralin.dandoliworks.R
import jp.evralin.dandoliworks.domain.models.OriginalItem
import jp.evralin.dandoliworks.domain.models.Owner
import jp.evralin.dandoliworks.domain.models.Site
import jp.evralin.dandoliworks.domain.repositories.response.SitesAppConfigResponse
import jp.evralin.dandoliworks.view.MainActivity
import jp.evralin.dandoliworks.view.common.base.BaseViewFragment
import jp.evralin.dandoliworks.view.sites.info.adapters.OriginalEditAdapter
import jp.evralin.dandoliworks.view.sites.list.SiteListFragment3
import jp.evralin.dandoliworks.viewmodel.SiteViewModel

/**
 * Fragment for editing a site's customer. onCreateView reads arguments and the view model,
 * onViewCreated fills the fields, and onResume turns the toolbar edit button into the save
 * trigger.
 */
@SuppressLint("RestrictedApi")
class SiteCustomerEditFragment : BaseViewFragment() {
	override fun getTitle(): String? {
		return "sites"
	}

	/**
	 * Scoped to the activity through ViewModelProviders.of(activity), so its site is the same
	 * object other screens read, and a successful save updates it for them.
	 */
	private lateinit var siteInfoViewModel: SiteViewModel
	/**
	 * Set in onViewCreated from the cached "sites" config. It controls the TKS field, the
	 * display-item options and the zone list handed to the picker.
	 */
	private lateinit var siteAppConfig: SitesAppConfigResponse
	/**
	 * The owner loaded in fillOwnerFields. buildOwner takes the id and the fields the form cannot
	 * edit (coordinates, images, maps) from here.
	 */
	private var owner: Owner? = null
	/**
	 * Guards against a second save or opening the picker while a request is running. It is reset
	 * only on failure or error, so after a successful save it stays true until the screen closes.
	 */
	private var saving = false
	/**
	 * Only created by loadOriginalItems when it receives a non-empty list, so every read checks
	 * isInitialized first.
	 */
	private lateinit var originalEditAdapter: OriginalEditAdapter
	/**
	 * Running total fed by subscribeCompletionCounter. The contact header is hidden when it
	 * reaches 4.
	 */
	private var completedCount: Int = 0
	/**
	 * Rebuilt by buildOwner on every save. The failure handler reads it back to attach item error
	 * messages.
	 */
	private lateinit var newOriginals: MutableList<OriginalItem>

	companion object

	/**
	 * Taken from the required "siteId" argument and passed to updateOwner.
	 */
	private var siteId = -1
	private var siteName: String? = ""
	/**
	 * Zone id sent as zone_id. It starts from the loaded owner and is replaced by the picker
	 * result in onActivityResult.
	 */
	private var zoneId: String? = ""


	/**
	 * Holds the save and counter subscriptions so onDestroy can drop them together.
	 */
	private val compositeDisposable: CompositeDisposable by lazy { CompositeDisposable() }

	/**
	 * Only request code 200 is handled; fillOwnerFields starts the zone picker with it. The picked
	 * name and id come from the "result" bundle. A non-OK result or null data leaves the zone
	 * unchanged.
	 */
	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		if (resultCode == Activity.RESULT_OK) {
			if (data != null) {
				val selectedName: String? = data.getBundleExtra("result")?.getString("selectedName")
				val selectedId: String? = data.getBundleExtra("result")?.getString("selectedId")
				when (requestCode) {
					200 -> {
						// Shows the picked name. zone_name in buildOwner is read back from this
						// TextView.
						view?.findViewById<TextView?>(R.id.customer_edit_pref_value)?.text = selectedName
						zoneId = selectedId
					}
				}
			}
		}
	}


	/**
	 * The back menu is inflated into the activity's ActionMenuView, not into the menu passed in.
	 * Clearing that view first removes items a parent screen put there.
	 */
	override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
		//上階層のメニューを非表示にする
		activity!!.findViewById<ActionMenuView>(R.id.action_menu_view).menu.clear()
		//新規にメニューをセットする
		inflater.inflate(R.menu.back_action_menu, activity!!.findViewById<ActionMenuView>(R.id.action_menu_view).menu)
		super.onCreateOptionsMenu(menu, inflater)
	}

	override fun onCreateView(
		inflater: LayoutInflater, container: ViewGroup?,
		savedInstanceState: Bundle?
	): View? {
		activity?.setTitle(resources.getString(R.string.title_site_customer))
		// Must run before any reads of site in onViewCreated and buildOwner. The view model is
		// injected here after it is obtained.
		siteInfoViewModel = ViewModelProviders.of(activity!!).get(
			SiteViewModel::class.java
		)
		App.appComponent.inject(siteInfoViewModel)
		// Both arguments are read with !!, so opening this fragment without them throws.
		siteId = arguments!!.getInt("siteId")
		siteName = arguments!!.getString("siteName")
		setHasOptionsMenu(true)
		// Clicks in the activity's ActionMenuView are routed to onOptionsItemSelected, so the back
		// item is handled below.
		activity!!.findViewById<ActionMenuView>(R.id.action_menu_view)
			.setOnMenuItemClickListener(object : ActionMenuView.OnMenuItemClickListener {
				override fun onMenuItemClick(item: MenuItem): Boolean {
					return onOptionsItemSelected(item)
				}
			})

		return inflater.inflate(R.layout.site_customer_edit_fragment, container, false)
	}

	/**
	 * Clears and then disposes the subscriptions. A save response that arrives after this is
	 * dropped.
	 */
	override fun onDestroy() {
		super.onDestroy()
		compositeDisposable.clear()
		compositeDisposable.dispose()
	}

	override fun onDestroyView() {
		super.onDestroyView()
	}

	override fun onOptionsItemSelected(item: MenuItem): Boolean {
		return when (item.itemId) {
			// Hides the keyboard before popping the back stack so it does not stay open over the
			// previous screen.
			R.id.action_back_btn -> {
				val mgr: InputMethodManager =
					activity!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
				mgr.hideSoftInputFromWindow(activity!!.currentFocus?.windowToken, 0)
				val f = activity!!.supportFragmentManager
				f.popBackStack()
				true
			}
			else -> {
				// If we got here, the user's action was not recognized.
				// Invoke the superclass to handle it.
				super.onOptionsItemSelected(item)
			}
		}
	}

	/**
	 * Undoes onResume: the drawer button comes back, the edit button is hidden and the drawer is
	 * unlocked. This happens every time the screen leaves the foreground.
	 */
	override fun onPause() {
		super.onPause()
		val mgr =
			activity!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
		mgr.hideSoftInputFromWindow(activity!!.currentFocus?.windowToken, 0)
		activity?.apply {
			findViewById<ImageButton>(R.id.drawer_btn)?.visibility = View.VISIBLE
			findViewById<TextView>(R.id.toolbar_edit_btn)?.visibility = View.INVISIBLE
			//ドロワーを有効にする
			findViewById<DrawerLayout>(R.id.drawer_layout)?.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
		}
	}

	/**
	 * The shared toolbar edit button is relabelled and becomes the save button while this screen
	 * is shown. The drawer is locked closed so it cannot be opened during editing.
	 */
	override fun onResume() {
		super.onResume()
		activity?.apply {
			findViewById<ImageButton>(R.id.drawer_btn)?.visibility = View.INVISIBLE
			findViewById<TextView>(R.id.toolbar_edit_btn)?.visibility = View.VISIBLE
			findViewById<TextView>(R.id.toolbar_edit_btn)?.text =
				resources.getString(R.string.detail_share_label)
			findViewById<DrawerLayout>(R.id.drawer_layout)?.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
			findViewById<TextView>(R.id.toolbar_edit_btn)?.setOnClickListener {
				// Returns early while a save is running, so repeated taps send only one request.
				if (saving) return@setOnClickListener
				else {
					findViewById<ProgressBar>(R.id.customer_edit_progress)?.visibility =
						View.VISIBLE
					saving = true
				}
				// buildOwner runs at tap time, so the request reflects the fields and original
				// items as they are at that moment.
				compositeDisposable.add(
					//保存のAPI
					siteInfoViewModel.updateOwner(siteId, buildOwner())
						.subscribe({ result ->
							findViewById<ProgressBar>(R.id.customer_edit_progress)?.visibility =
								View.INVISIBLE
							// result.data arrives untyped. It is turned into a JSON tree and read
							// back as an Owner through the TypeToken type.
							if (result.result) {
								val collectionType =
									object :
										TypeToken<Owner>() {}.type
								val jsonObject: JsonElement = Gson().toJsonTree(result.data)
								val ownerInfo: Owner = Gson().fromJson(
									jsonObject.asJsonObject,
									collectionType
								)
								// Assumes the shared site is loaded. The returned owner replaces
								// the old one on that site.
								val site = siteInfoViewModel.site.value!!
								site.owner = ownerInfo
								// Dismissing the success dialog calls onBackPressed, which closes
								// the screen.
								AlertDialog.Builder(context!!)
									.setMessage(resources.getString(R.string.common_save_completed))
									.setOnDismissListener { onBackPressed() }
									.show()

							} else {
								//失敗
								saving = false
								// Hides all old field errors before this response's errors are
								// shown.
								clearErrorViews()
								// Redrawn from the items just sent, which carry no error, so old item
								// errors go; an ORIGINAL entry below sets this save's ones again.
								if (::originalEditAdapter.isInitialized) loadOriginalItems(newOriginals)
								// If the message equals the string resource
								// site_customer_name_validate_from_ionic, that message is shown
								// under the name field and the errors map is not read.
								if (result.message != null && result.message!!.isNotEmpty() && result.message == resources.getString(
										R.string.site_customer_name_validate_from_ionic
									)
								) {
									findViewById<TextView>(R.id.customer_edit_name_error).visibility =
										View.VISIBLE
									findViewById<TextView>(R.id.customer_edit_name_error).text =
										result.message
								} else {
									// Errors are read as a Gson LinkedTreeMap keyed by field name.
									// Each branch below shows one error TextView and returns it,
									// and the shared ?.text after the when writes error.value into
									// it. Unknown keys return null, so nothing is shown for them.
									val errorList = result.errors as LinkedTreeMap<*, *>
									errorList.forEach { error ->
										when (error.key) {
											OwnerField.NAME.key -> {
												findViewById<TextView>(R.id.customer_edit_name_error).visibility =
													View.VISIBLE
												findViewById<TextView>(R.id.customer_edit_name_error)
											}
											OwnerField.KANA.key -> {
												findViewById<TextView>(R.id.customer_edit_kana_error).visibility =
													View.VISIBLE
												findViewById<TextView>(R.id.customer_edit_kana_error)
											}
											// Errors for both postcode parts go to one error view.
											// If both are present, the later key's text wins.
											OwnerField.POST1.key, OwnerField.POST2.key -> {
												findViewById<TextView>(R.id.customer_edit_post_error).visibility =
													View.VISIBLE
												findViewById<TextView>(R.id.customer_edit_post_error)
											}
											OwnerField.ZONE.key -> {
												findViewById<TextView>(R.id.customer_edit_pref_error).visibility =
													View.VISIBLE
												findViewById<TextView>(R.id.customer_edit_pref_error)
											}
											OwnerField.CITY.key -> {
												findViewById<TextView>(R.id.customer_edit_city_error).visibility =
													View.VISIBLE
												findViewById<TextView>(R.id.customer_edit_city_error)
											}
											OwnerField.ADDRESS1.key -> {
												findViewById<TextView>(R.id.customer_edit_address_error).visibility =
													View.VISIBLE
												findViewById<TextView>(R.id.customer_edit_address_error)
											}
											OwnerField.ADDRESS2.key -> {
												findViewById<TextView>(R.id.customer_edit_build_error).visibility =
													View.VISIBLE
												findViewById<TextView>(R.id.customer_edit_build_error)
											}
											OwnerField.TEL.key -> {
												findViewById<TextView>(R.id.customer_edit_tel_error).visibility =
													View.VISIBLE
												findViewById<TextView>(R.id.customer_edit_tel_error)
											}
											OwnerField.FAX.key -> {
												findViewById<TextView>(R.id.customer_edit_fax_error).visibility =
													View.VISIBLE
												findViewById<TextView>(R.id.customer_edit_fax_error)
											}
											OwnerField.MOBILE.key -> {
												findViewById<TextView>(R.id.customer_edit_mobil_error).visibility =
													View.VISIBLE
												findViewById<TextView>(R.id.customer_edit_mobil_error)
											}
											OwnerField.EMAIL.key -> {
												findViewById<TextView>(R.id.customer_edit_mail_error).visibility =
													View.VISIBLE
												findViewById<TextView>(R.id.customer_edit_mail_error)
											}
											OwnerField.TKS.key -> {
												findViewById<TextView>(R.id.customer_edit_tks_error).visibility =
													View.VISIBLE
												findViewById<TextView>(R.id.customer_edit_tks_error)
											}
											// This branch returns null so the shared text
											// assignment is skipped. Instead, the messages are
											// attached to the matching original items.
											OwnerField.ORIGINAL.key -> {
												// Each entry is a map holding "site_display_item_id"
												// and "message".
												val errorField =
													error.value as ArrayList<LinkedTreeMap<String, String>>
												newOriginals.map { i: OriginalItem ->
													i.errorMessage = null
												}
												// Compares every error entry with every item by id.
												// For example, the entry
												// {"site_display_item_id":"12","message":"required"}
												// sets "required" on the item whose id is 12. An
												// entry whose id matches no item changes nothing.
												for (field in 1..errorField.size) {
													for (item in newOriginals.indices) {
														if (newOriginals[item].id == errorField[field - 1]["site_display_item_id"]!!.toInt()) {
															newOriginals[item].errorMessage =
																errorField[field - 1]["message"].toString()
														}
													}
												}
												// Redraws the list so the messages just set are
												// shown.
												loadOriginalItems(newOriginals)
												null
											}
											else -> null
										}?.text = error.value!!.toString()
									}
								}
							}
						}, { throwable ->
							//エラー処理
							saving = false
							findViewById<ProgressBar>(R.id.customer_edit_progress)?.visibility =
								View.INVISIBLE
							printError(throwable)
						})
				)
			}
		}
	}

	/**
	 * Without a cached "sites" config, the whole back stack is cleared and the site list is shown
	 * in place of this screen.
	 */
	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		val activity = activity as MainActivity
		val appConfigViewModel = activity.getAppConfigViewModel()
		if (appConfigViewModel.getCachedConfig("sites") == null) {
			activity.supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
			activity.showFragment(
				SiteListFragment3()
			)
		} else {
			siteAppConfig =
				appConfigViewModel.getCachedConfig("sites") as SitesAppConfigResponse
			// Must run before fillTksField, which reads the owner that fillOwnerFields sets.
			fillOwnerFields()
			fillTksField()
			// When this option is off, the labels, the original items and the hide rules are
			// skipped. buildOwner then sends the owner's items with empty values.
			if (siteAppConfig.site_display_edit_option) {
				bindSiteDisplayItemLabels()
				val site = siteInfoViewModel.site.value
				// Shows the owner's original items from the shared site.
				loadOriginalItems(site?.owner!!.customer_original_site_display_items)
				subscribeCompletionCounter()
			}
		}
	}

	/*
	 * サイト表示項目設定から取得した文字列をセット
	 */
	private fun bindSiteDisplayItemLabels() {
		// Matches each display item on site_item_type and puts its name on the label for that
		// type. Types 190 and 260 rename section headers, not field labels. Other types are
		// ignored.
		val activity = activity as MainActivity
		activity.getAppConfigViewModel().getSiteDisplayItems()?.map {
			when (it.site_item_type) {
				170 -> view?.findViewById<TextView>(R.id.customer_edit_name_label)?.text =
					it.name
				180 -> view?.findViewById<TextView>(R.id.customer_edit_kana_label)?.text =
					it.name
				210 -> view?.findViewById<TextView>(R.id.customer_edit_mail_label)?.text =
					it.name
				230 -> view?.findViewById<TextView>(R.id.customer_edit_fax_label)?.text =
					it.name
				220 -> view?.findViewById<TextView>(R.id.customer_edit_tel_label)?.text =
					it.name
				190 -> view?.findViewById<TextView>(R.id.customer_edit_header2)?.text =
					it.name
				240 -> view?.findViewById<TextView>(R.id.customer_edit_mobil_label)?.text =
					it.name
				260 -> view?.findViewById<TextView>(R.id.customer_edit_header3)?.text =
					it.name
			}
		}
	}

	private fun fillOwnerFields() {
		// Also sets the owner field that buildOwner later reads.
		owner = (siteInfoViewModel.site.value as Site?)?.owner
		view?.findViewById<EditText?>(R.id.customer_edit_name)?.setText(owner?.name)
		view?.findViewById<EditText?>(R.id.customer_edit_kana)?.setText(owner?.name_kana)
		view?.findViewById<EditText?>(R.id.customer_edit_mail)?.setText(owner?.email)
		view?.findViewById<EditText?>(R.id.customer_edit_tel1)?.setText(owner?.tel1)
		view?.findViewById<EditText?>(R.id.customer_edit_tel2)?.setText(owner?.tel2)
		view?.findViewById<EditText?>(R.id.customer_edit_tel3)?.setText(owner?.tel3)
		view?.findViewById<EditText?>(R.id.customer_edit_mobil1)
			?.setText(owner?.mobile1)
		view?.findViewById<EditText?>(R.id.customer_edit_mobil2)
			?.setText(owner?.mobile2)
		view?.findViewById<EditText?>(R.id.customer_edit_mobil3)
			?.setText(owner?.mobile3)
		view?.findViewById<EditText?>(R.id.customer_edit_fax1)?.setText(owner?.fax1)
		view?.findViewById<EditText?>(R.id.customer_edit_fax2)?.setText(owner?.fax2)
		view?.findViewById<EditText?>(R.id.customer_edit_fax3)?.setText(owner?.fax3)
		view?.findViewById<EditText?>(R.id.customer_edit_post1)?.setText(owner?.post1)
		view?.findViewById<EditText?>(R.id.customer_edit_post2)?.setText(owner?.post2)
		view?.findViewById<TextView?>(R.id.customer_edit_pref_value)
			?.setText(owner?.zone_name)
		zoneId = owner?.zone_id
		// Tapping the prefecture row opens RadioListActivity with the current zone and the
		// config's zone list. The result comes back through onActivityResult with request code
		// 200.
		requireView().findViewById<LinearLayout>(R.id.customer_edit_pref_container)
			.setOnClickListener {
				if (saving) return@setOnClickListener
				else {
					val intent = Intent(activity, RadioListActivity::class.java).apply {
						putExtra("zoneId", zoneId)
						putExtra("type", "zone_id")
						putParcelableArrayListExtra("zoneList", siteAppConfig.zoneList)
					}
					startActivityForResult(intent, 200)
				}
			}
		view?.findViewById<EditText?>(R.id.customer_edit_city)?.setText(owner?.city)
		view?.findViewById<EditText?>(R.id.customer_edit_address)
			?.setText(owner?.address1)
		view?.findViewById<EditText?>(R.id.customer_edit_build)
			?.setText(owner?.address2)
		view?.findViewById<EditText?>(R.id.customer_edit_wanted)
			?.setText(owner?.customer_request)
	}

	/**
	 * When tks_api_option is off, the TKS views are left as the layout defines them and the field
	 * is not filled.
	 */
	private fun fillTksField() {
		if (siteAppConfig.tks_api_option) {
			view?.findViewById<TextView?>(R.id.customer_edit_tks_label)?.visibility =
				View.VISIBLE
			view?.findViewById<EditText?>(R.id.customer_edit_tks_value)?.visibility =
				View.VISIBLE
			view?.findViewById<EditText?>(R.id.customer_edit_tks_value)
				?.setText(owner?.tks_customer_code)
		}
	}

	/**
	 * Builds the owner to send. Original items come from the shared site, and each one gets the
	 * adapter's edited value for its id. An item with no edit, or any item when the adapter was
	 * never created, gets an empty value. Each rebuilt item has a null errorMessage, so old errors
	 * are not sent.
	 */
	private fun buildOwner(): Owner {
		newOriginals = mutableListOf()
		val site = siteInfoViewModel.site.value!!
		site.owner.customer_original_site_display_items.map {
			// getEditedValues is keyed by item id, so at most one value matches. For example, with
			// {5:"A", 7:"B"} the item with id 7 gets "B".
			val editedValues = mutableMapOf<Int, String>()
			if (::originalEditAdapter.isInitialized) {
				val adapterValues = originalEditAdapter.getEditedValues()
				adapterValues.map { (k, v) ->
					if (k == it.id) editedValues.put(k, v)
				}
			}
			var customerOwnItem = ""
			editedValues.map { (_, v) ->
				customerOwnItem = v
			}
			newOriginals.add(
				OriginalItem(
					it.id,
					it.place_id,
					it.site_item_type,
					it.site_item_type_key,
					it.site_item_type_name,
					it.name,
					it.item_group_type,
					it.item_group_type_name,
					it.item_type,
					it.item_type_name,
					it.visible,
					it.visible_name,
					it.visible_gyousya,
					it.required,
					it.required_name,
					it.description,
					it.ordinal,
					customerOwnItem,
					it.site_original_value_id,
					null
				)
			)
		}
		// Inside these arguments, owner still refers to the field, because the local is not in
		// scope in its own initializer. That is why the id and the coordinates come from the
		// loaded owner.
		val owner = Owner(
			id = owner!!.id,
			name = requireView().findViewById<EditText>(R.id.customer_edit_name).text.toString(),
			name_kana = requireView().findViewById<EditText>(R.id.customer_edit_kana).text.toString(),
			post1 = requireView().findViewById<EditText>(R.id.customer_edit_post1).text.toString(),
			post2 = requireView().findViewById<EditText>(R.id.customer_edit_post2).text.toString(),
			zone_id = zoneId,
			zone_name = requireView().findViewById<TextView>(R.id.customer_edit_pref_value).text.toString(),
			city = requireView().findViewById<EditText>(R.id.customer_edit_city).text.toString(),
			address1 = requireView().findViewById<EditText>(R.id.customer_edit_address).text.toString(),
			address2 = requireView().findViewById<EditText>(R.id.customer_edit_build).text.toString(),
			s_lat = owner?.s_lat,
			s_lng = owner?.s_lng,
			tel1 = requireView().findViewById<EditText>(R.id.customer_edit_tel1).text.toString(),
			tel2 = requireView().findViewById<EditText>(R.id.customer_edit_tel2).text.toString(),
			tel3 = requireView().findViewById<EditText>(R.id.customer_edit_tel3).text.toString(),
			fax1 = requireView().findViewById<EditText>(R.id.customer_edit_fax1).text.toString(),
			fax2 = requireView().findViewById<EditText>(R.id.customer_edit_fax2).text.toString(),
			fax3 = requireView().findViewById<EditText>(R.id.customer_edit_fax3).text.toString(),
			mobile1 = requireView().findViewById<EditText>(R.id.customer_edit_mobil1).text.toString(),
			mobile2 = requireView().findViewById<EditText>(R.id.customer_edit_mobil2).text.toString(),
			mobile3 = requireView().findViewById<EditText>(R.id.customer_edit_mobil3).text.toString(),
			customer_request = requireView().findViewById<EditText>(R.id.customer_edit_wanted).text.toString(),
			email = requireView().findViewById<EditText>(R.id.customer_edit_mail).text.toString(),
			site_image = owner?.site_image,
			map_files = owner?.map_files,
			mapIds = owner?.mapIds,
			tks_customer_code = owner?.tks_customer_code,
			customer_original_site_display_items = newOriginals
		)
		// Without the TKS option, the loaded tks_customer_code set above is sent unchanged.
		if (siteAppConfig.tks_api_option) {
			owner.tks_customer_code = (requireView().findViewById<View>(R.id.customer_edit_tks_value) as EditText).text.toString()
		}
		return owner
	}

	/**
	 * Called before new errors are shown, so only the latest response's errors stay visible.
	 * Except for the prefecture view, each lookup uses requireView, so this must run while the
	 * view exists.
	 */
	private fun clearErrorViews() {
		//エラーメッセージ
		requireView().findViewById<TextView>(R.id.customer_edit_name_error).visibility =
			View.GONE
		requireView().findViewById<TextView>(R.id.customer_edit_kana_error).visibility =
			View.GONE
		requireView().findViewById<TextView>(R.id.customer_edit_mail_error).visibility =
			View.GONE
		requireView().findViewById<TextView>(R.id.customer_edit_tel_error).visibility =
			View.GONE
		requireView().findViewById<TextView>(R.id.customer_edit_mobil_error).visibility =
			View.GONE
		requireView().findViewById<TextView>(R.id.customer_edit_fax_error).visibility =
			View.GONE
		requireView().findViewById<TextView>(R.id.customer_edit_post_error).visibility =
			View.GONE
		requireView().findViewById<TextView>(R.id.customer_edit_city_error).visibility =
			View.GONE
		requireView().findViewById<TextView>(R.id.customer_edit_address_error).visibility =
			View.GONE
		requireView().findViewById<TextView>(R.id.customer_edit_build_error).visibility =
			View.GONE
		requireView().findViewById<TextView>(R.id.customer_edit_wanted_error).visibility =
			View.GONE
		requireView().findViewById<TextView>(R.id.customer_edit_tks_error).visibility =
			View.GONE
		view?.findViewById<TextView>(R.id.customer_edit_pref_error)?.visibility =
			View.GONE
	}

	/**
	 * An empty list returns before an adapter is created, so originalEditAdapter can stay
	 * uninitialized. Items whose visible flag is false are left out of the list.
	 */
	private fun loadOriginalItems(items: List<OriginalItem>) {
		if (items.isEmpty()) return
		val filtered = items.filter {
			it.visible
		}
		// Every call makes a new adapter and attaches it. getEditedValues afterwards reads from
		// the newest one.
		originalEditAdapter = OriginalEditAdapter(context!!)
		view?.findViewById<RecyclerView>(R.id.customer_edit_original_recycler)?.apply {
			setHasFixedSize(true)
			layoutManager = LinearLayoutManager(context)
			adapter = originalEditAdapter
		}
		originalEditAdapter.setItems(filtered)
	}

	/**
	 * The subscription is added before any onNext below, because a PublishSubject does not replay
	 * earlier values. Only hidden mail, fax, tel and mobile emit 1. When all four are hidden the
	 * total reaches 4 and the header goes. Hidden kana, address and request fields do not count.
	 */
	private fun subscribeCompletionCounter() {
		//カウントがMAXになったら呼び出し元のセクションヘッダーを消す
		val subject = PublishSubject.create<Int>()
		compositeDisposable.add(subject
			.subscribe({
				completedCount += it
				when (completedCount) {
					4 -> {
						view?.findViewById<TextView>(R.id.customer_edit_header)?.visibility =
							View.GONE
					}
				}
			}, { throwable ->
				//エラー処理
				printError(throwable)
			})
		)
		//「隠す」を選択された項目は非表示
		val activity = activity as MainActivity
		activity.getAppConfigViewModel().getSiteDisplayItems()?.map {
			when (it.site_item_type) {
				180 -> {
					if (!it.visible) {
						view?.findViewById<TextView>(R.id.customer_edit_kana_label)?.visibility =
							View.GONE
						view?.findViewById<EditText>(R.id.customer_edit_kana)?.visibility =
							View.GONE
					}
				}
				210 -> {
					if (!it.visible) {
						view?.findViewById<TextView>(R.id.customer_edit_mail_label)?.visibility =
							View.GONE
						view?.findViewById<EditText>(R.id.customer_edit_mail)?.visibility =
							View.GONE
						subject.onNext(1)
					}
				}
				230 -> {
					if (!it.visible) {
						view?.findViewById<TextView>(R.id.customer_edit_fax_label)?.visibility =
							View.GONE
						view?.findViewById<LinearLayout>(R.id.customer_edit_fax_container)?.visibility =
							View.GONE
						subject.onNext(1)
					}
				}
				220 -> {
					if (!it.visible) {
						view?.findViewById<TextView>(R.id.customer_edit_tel_label)?.visibility =
							View.GONE
						view?.findViewById<LinearLayout>(R.id.customer_edit_tel_container)?.visibility =
							View.GONE
						subject.onNext(1)
					}
				}
				190 -> {
					if (!it.visible) {
						view?.findViewById<LinearLayout>(R.id.customer_edit_address_container)?.visibility =
							View.GONE
					}
				}
				240 -> {
					if (!it.visible) {
						view?.findViewById<TextView>(R.id.customer_edit_mobil_label)?.visibility =
							View.GONE
						view?.findViewById<LinearLayout>(R.id.customer_edit_mobil_container)?.visibility =
							View.GONE
						subject.onNext(1)
					}
				}
				260 -> {
					if (!it.visible) {
						view?.findViewById<TextView>(R.id.customer_edit_header3)?.visibility =
							View.GONE
						view?.findViewById<EditText>(R.id.customer_edit_wanted)?.visibility =
							View.GONE
					}
				}
			}
		}
	}

	/**
	 * Keys as they appear in the server's error map. The save failure handler matches them to
	 * error views. TEL and FAX use different key forms ("tel1" and "fax"), so each must match
	 * exactly what the server sends.
	 */
	enum class OwnerField(val key: String) {

		NAME("name"),
		KANA("name_kana"),
		POST1("post1"),
		POST2("post2"),
		ZONE("zone_id"),
		CITY("city"),
		ADDRESS1("address1"),
		ADDRESS2("address2"),
		TEL("tel1"),
		FAX("fax"),
		MOBILE("mobile"),
		EMAIL("email"),

		TKS("tks_customer_code"),
		ORIGINAL("site_original_value")
	}
}
