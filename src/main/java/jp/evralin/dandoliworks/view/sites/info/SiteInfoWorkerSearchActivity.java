/*
 * Shows a worker search form for a site, prefilled from the launching intent's extras, and hands
 * the chosen criteria back to the caller as an activity result. onCreate reads the extras into
 * fields, fills the views, and wires the buttons and the office and tag rows. Office and tag are
 * picked in RadioListActivity, and its results arrive in onActivityResult, which updates the
 * matching id and name fields. Submitting packs the text inputs plus any chosen office and tag
 * into a bundle and finishes with RESULT_OK, while closing finishes with RESULT_CANCELED. The
 * lazily built CompositeDisposable is cleared and disposed both on close and in onDestroy.
 */
package jp.evralin.dandoliworks.view.sites.info;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import io.reactivex.disposables.CompositeDisposable;

import kotlin.jvm.internal.Intrinsics;
import kotlin.LazyKt;

import java.io.Serializable;
import java.util.HashMap;

import jp.evralin.dandoliworks.R;
import jp.evralin.dandoliworks.domain.repositories.RepositoryProvider;
import jp.evralin.dandoliworks.domain.repositories.SelectRepository;

public final class SiteInfoWorkerSearchActivity extends AppCompatActivity {
    /**
     * Returns the CompositeDisposable that CompositeDisposableFactory builds on the first call and
     * that is reused afterwards, so the close handler and onDestroy act on the same container.
     */
    private CompositeDisposable getCompositeDisposable() {
        kotlin.Lazy lazy = compositeDisposable;
        kotlin.reflect.KProperty kProperty = delegates[1];
        Object object = lazy.getValue();
        return (CompositeDisposable) object;
    }
/**
 * Supplies the value of selectRepo on its first access; as an inner class it holds the enclosing
 * activity, which it passes to RepositoryProvider as the Context.
 */
private final class SelectRepositoryFactory extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function0 {
    SelectRepositoryFactory() {
        super(0);
    }

    /**
     * Each call builds a new RepositoryProvider, but the Lazy around this factory calls it at most
     * once.
     */
    public final SelectRepository createSelectRepository() {
        return new RepositoryProvider((Context) SiteInfoWorkerSearchActivity.this).selectRepository();
    }

    @Override
    public Object invoke() {
        return createSelectRepository();
    }
}

    // Property references of the lazily created fields
    static final /* synthetic */ kotlin.reflect.KProperty[] delegates = new kotlin.reflect.KProperty[]{
            (kotlin.reflect.KProperty) kotlin.jvm.internal.Reflection.property1(new kotlin.jvm.internal.PropertyReference1Impl(kotlin.jvm.internal.Reflection.getOrCreateKotlinClass(SiteInfoWorkerSearchActivity.class),
                    "selectRepo", "getSelectRepo()Ljp/evralin/dandoliworks/domain/repositories/SelectRepository;")),
            (kotlin.reflect.KProperty) kotlin.jvm.internal.Reflection.property1(new kotlin.jvm.internal.PropertyReference1Impl(kotlin.jvm.internal.Reflection.getOrCreateKotlinClass(SiteInfoWorkerSearchActivity.class),
                    "compositeDisposable", "getCompositeDisposable()Lio/reactivex/disposables/CompositeDisposable;"))
    };

    /**
     * Maps view ids to views for findViewCached; it stays null until the first lookup creates it.
     */
    private HashMap viewCache;
    public static final SiteInfoWorkerSearchActivity.Companion Companion = new Companion(null);
    
    /**
     * Taken from the required siteName extra in onCreate and shown in the header; the empty string
     * only holds until then.
     */
    private String siteName = "";
    
    private String companyName;
    
    /**
     * Chosen office id, or null when no office filter is set; null keeps both officeId and
     * officeName out of the returned bundle.
     */
    private Integer officeId;
    
    private String officeName = "";
    
    /**
     * Chosen tag id, or null for no tag filter; it gates tagId and tagName in the result the same
     * way officeId does.
     */
    private Integer tagId;
    
    private String tagName = "";
    
    private String name;
    
    private String userCode;
    
    /**
     * Both Lazy fields defer construction until their getter first reads getValue, so an activity
     * that never uses them never builds them.
     */
    private final kotlin.Lazy selectRepo = LazyKt.lazy((kotlin.jvm.functions.Function0) new SelectRepositoryFactory());
    
    private final kotlin.Lazy compositeDisposable = LazyKt.lazy((kotlin.jvm.functions.Function0) CompositeDisposableFactory.INSTANCE);

    // Looks up a view by id once and caches it for later calls
    public View findViewCached(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) viewCache.get(id);
        // A missing view is stored as null, so the get above misses again and findViewById is
        // retried on every later call for that id.
        if (view == null) {
            view = this.findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }

    /**
     * Wires the clear, submit and close buttons; it must run after setContentView, because every
     * lookup goes through findViewCached on the inflated layout.
     */
    private void bindClickListeners() {
        Button button = (Button) this.findViewCached(R.id.un_worker_search_clear_btn);
        if (button != null) {
            button.setOnClickListener((View.OnClickListener) new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    EditText editText = (EditText) findViewCached(R.id.un_worker_search_company_name_value);
                    if (editText != null) {
                        editText.setText("");
                    }
                    EditText editText2 = (EditText) findViewCached(R.id.un_worker_search_name_value);
                    if (editText2 != null) {
                        editText2.setText("");
                    }
                    EditText editText3 = (EditText) findViewCached(R.id.un_worker_search_code_value);
                    if (editText3 != null) {
                        editText3.setText("");
                    }
                    TextView textView = (TextView) findViewCached(R.id.un_worker_search_office_value);
                    if (textView != null) {
                        textView.setText("");
                    }
                    TextView textView2 = (TextView) findViewCached(R.id.un_worker_search_tags_value);
                    if (textView2 != null) {
                        textView2.setText("");
                    }
                    // Only the ids are reset here; officeName and tagName keep their text, but
                    // returnSearchResult sends names only alongside non-null ids, so they drop out
                    // of the result.
                    officeId = null;
                    tagId = null;
                }
            });
        }
        Button button2 = (Button) this.findViewCached(R.id.un_worker_search_submit_btn);
        if (button2 != null) {
            button2.setOnClickListener((View.OnClickListener) new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    returnSearchResult();
                }
            });
        }
        ((LinearLayout) this.findViewCached(R.id.close_modal_btn)).setOnClickListener((View.OnClickListener) new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Close reports RESULT_CANCELED with no intent, so no search bundle is returned,
                // and the disposables are released before finish.
                SiteInfoWorkerSearchActivity.this.setResult(Activity.RESULT_CANCELED);
                CompositeDisposable disposable = getCompositeDisposable();
                disposable.clear();
                disposable.dispose();
                SiteInfoWorkerSearchActivity.this.finish();
            }
        });
    }

    /**
     * Collects the criteria into one Bundle and returns it with RESULT_OK. company, name and
     * userCode are always present, possibly as empty strings, while the office and tag keys appear
     * only when an id is set. Example: officeId 7 with tagId null yields officeId=7 plus
     * officeName and no tagId or tagName key. bundle2 and bundle3 refer to the same Bundle object
     * as bundle.
     */
    private void returnSearchResult() {
        final Bundle bundle = new Bundle();
        EditText editText = (EditText) this.findViewCached(R.id.un_worker_search_company_name_value);
        // Throws if the field is not in the layout, unlike the null-tolerant lookups in onCreate
        // and the clear handler.
        Intrinsics.checkExpressionValueIsNotNull((Object) editText, "un_worker_search_company_name_value");
        final String extra = editText.getText().toString();
        bundle.putString("company", extra);

        final Bundle bundle2 = bundle;
        EditText editText2 = (EditText) this.findViewCached(R.id.un_worker_search_name_value);
        Intrinsics.checkExpressionValueIsNotNull((Object) editText2, "un_worker_search_name_value");
        final String extra2 = editText2.getText().toString();
        bundle2.putString("name", extra2);

        final Bundle bundle3 = bundle;
        EditText editText3 = (EditText) this.findViewCached(R.id.un_worker_search_code_value);
        Intrinsics.checkExpressionValueIsNotNull((Object) editText3, "un_worker_search_code_value");
        final String extra3 = editText3.getText().toString();
        bundle3.putString("userCode", extra3);

        if (officeId != null) {
                // Unboxes the Integer; the null check above is what keeps this unboxing from
                // throwing.
                int i = officeId;
                bundle.putInt("officeId", i);
               
                bundle.putString("officeName", officeName);
            }

        if (tagId != null) {
                int i = tagId;
                bundle.putInt("tagId", i);
                bundle.putString("tagName", tagName);
            }
        // putExtras copies the bundle's entries into the intent as top-level extras rather than
        // nesting them under one key.
        Intent intent = new Intent();
        intent.putExtras(bundle);
        setResult(Activity.RESULT_OK, intent);
        finish();
        }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 502:
                if (resultCode == RESULT_OK && data != null) {
                    // The pick arrives as a nested result bundle whose selectedId is a numeric
                    // string; a null id throws NullPointerException, and a non-numeric one makes
                    // Integer.parseInt throw NumberFormatException.
                    String string = data.getBundleExtra("result").getString("selectedId");
                    if (string == null) {
                        Intrinsics.throwNpe();
                    }
                    officeId = Integer.parseInt(string);
                    // The name is stored as well as shown, so that returnSearchResult can send it
                    // together with the id.
                    officeName = data.getBundleExtra("result").getString("selectedName");
                    TextView textView = (TextView) this.findViewCached(R.id.un_worker_search_office_value);
                    Intrinsics.checkExpressionValueIsNotNull((Object) textView, "un_worker_search_office_value");
                    textView.setText(officeName);
                }
                break;
            case 503:
                if (resultCode == RESULT_OK && data != null) {
                    String string2 = data.getBundleExtra("result").getString("selectedId");
                    if (string2 == null) {
                        Intrinsics.throwNpe();
                    }
                    tagId = Integer.parseInt(string2);

                    tagName = data.getBundleExtra("result").getString("selectedName");
                    TextView textView2 = (TextView) this.findViewCached(R.id.un_worker_search_tags_value);
                    Intrinsics.checkExpressionValueIsNotNull((Object) textView2, "un_worker_search_tags_value");
                    textView2.setText(tagName);
                }
                break;
                default:
                    break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        String extra;
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.site_info_un_worker_search_activity);

        extra = this.getIntent().getStringExtra("siteName");
        // siteName is required, and without it this check throws during onCreate.
        Intrinsics.checkExpressionValueIsNotNull(extra, "intent.getStringExtra(INTENT_SITE_NAME)");
        siteName = extra;
        companyName = this.getIntent().getStringExtra("company");
        // -1 marks an absent value: an intent without officeId yields the default -1 and so null,
        // while officeId 7 gives 7, and an explicit -1 also maps to null.
        officeId = (this.getIntent().getIntExtra("officeId", -1) == -1) ? null : this.getIntent().getIntExtra("officeId", -1);
        extra = this.getIntent().getStringExtra("officeName");
        // A missing name becomes an empty string, so the office text view starts blank instead of
        // receiving null.
        if (extra == null) {
            extra = "";
        }
        officeName = extra;
        // Uses the same -1-to-null mapping as officeId.
        tagId = this.getIntent().getIntExtra("tagId", -1) != -1 ? this.getIntent().getIntExtra("tagId", -1) : null;
        extra = this.getIntent().getStringExtra("tagName");
        if (extra == null) {
            extra = "";
        }
        tagName = extra;
        name = this.getIntent().getStringExtra("name");
        userCode = this.getIntent().getStringExtra("userCode");
        // Each lookup is null-checked, so a layout without one of these views skips it instead of
        // throwing.
        TextView textView = (TextView) this.findViewCached(R.id.un_worker_search_site_name);
        if (textView != null) {
            textView.setText(siteName);
        }
        EditText editText = (EditText) this.findViewCached(R.id.un_worker_search_company_name_value);
        if (editText != null) {
            editText.setText(companyName);
        }
        TextView textView2 = (TextView) this.findViewCached(R.id.un_worker_search_office_value);
        if (textView2 != null) {
            textView2.setText(officeName);
        }
        TextView textView3 = (TextView) this.findViewCached(R.id.un_worker_search_tags_value);
        if (textView3 != null) {
            textView3.setText(tagName);
        }
        EditText editText2 = (EditText) this.findViewCached(R.id.un_worker_search_name_value);
        if (editText2 != null) {
            editText2.setText(name);
        }
        EditText editText3 = (EditText) this.findViewCached(R.id.un_worker_search_code_value);
        if (editText3 != null) {
            editText3.setText(userCode);
        }
        TextView textView4 = (TextView) this.findViewCached(R.id.modal_title);
        if (textView4 != null) {
            textView4.setText(this.getResources().getString(R.string.common_worker));
        }
        TextView textView5 = (TextView) this.findViewCached(R.id.un_worker_search_type);
        if (textView5 != null) {
            textView5.setText(this.getResources().getString(R.string.site_info_worker_search));
        }
        this.bindClickListeners();
        LinearLayout linearLayout = (LinearLayout) this.findViewCached(R.id.un_worker_search_office);
        if (linearLayout != null) {
            linearLayout.setOnClickListener((View.OnClickListener) new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Opens the picker with the current officeId, which may be null and is boxed as
                // Serializable, plus a type key; the answer comes back under request code 502 to
                // onActivityResult.
                Intent intent = new Intent((Context) SiteInfoWorkerSearchActivity.this, RadioListActivity.class);
                intent.putExtra("officeId", (Serializable) officeId);
                intent.putExtra("type", "office_id_un_worker");
                SiteInfoWorkerSearchActivity.this.startActivityForResult(intent, 502);
            }
        });
        }
        LinearLayout linearLayout2 = (LinearLayout) this.findViewCached(R.id.un_worker_search_tags);
        if (linearLayout2 != null) {
            linearLayout2.setOnClickListener((View.OnClickListener) new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Same picker for tags, passing tagId and its own type key; the answer returns
                // under request code 503.
                Intent intent = new Intent((Context) SiteInfoWorkerSearchActivity.this, RadioListActivity.class);
                intent.putExtra("tagId", (Serializable) tagId);
                intent.putExtra("type", "tag_id_un_worker");
                SiteInfoWorkerSearchActivity.this.startActivityForResult(intent, 503);
            }
        });
        }
    }

    @Override
    protected void onDestroy() {
        // clear disposes every subscription held so far, and dispose after it makes the container
        // also dispose anything that is added later.
        super.onDestroy();
        CompositeDisposable disposable = this.getCompositeDisposable();
        disposable.clear();
        disposable.dispose();
        }

    


    /**
     * Holds no members; the constructor that takes the marker only delegates to the private one.
     */
    public static final class Companion {
        private Companion() {
        }

        public Companion(kotlin.jvm.internal.DefaultConstructorMarker marker) {
            this();
        }

    }

}
