/*
 * Shows a forum account screen as two cards: account actions that depend on sign-in state, and
 * links to forum-wide pages. onActivityCreated reads the module id from the fragment arguments and
 * loads the ForumModule from the application's accountStore. It hides both cards and starts
 * LoadAccountTask, which fills in any missing config or user data in the background and then
 * builds fresh cards and fades out the progress bar. The options menu offers a refresh that
 * restarts that task, and a search box that opens a search activity. Tapping a card row starts an
 * activity chosen by the row's type string; sign-out clears the user and credentials, runs
 * SignOutTask and notifies MainActivity.
 */
package com.wellaren.fragment.forum;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alasmarcompany.app.score.hero.R;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumConversationActivity;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.activity.forum.ForumPeopleActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSettingsActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.manager.ForumManager;
import com.wellaren.model.forum.ForumModule;
import com.wellaren.task.BackgroundTask;
import com.wellaren.util.ColorUtils;
import com.wellaren.util.ErrorLogger;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;
import it.gmariotti.cardslib.library.prototypes.CardWithList;
import it.gmariotti.cardslib.library.view.CardViewNative;

import java.util.ArrayList;
import java.util.List;

public final class ForumAccountFragment extends com.wellaren.fragment.BaseFragment implements SearchView.OnCloseListener, SearchView.OnQueryTextListener
{
  /**
   * Set in onCreate from the application context; every later callback, the inner cards and the
   * tasks read theme, accountStore and credentials through it, so onCreate must run before them.
   */
  protected ApplicationContext context;
  /**
   * Read from the ARG_MODULE_ID argument and passed unchanged as ARG_MODULE_ID to every activity
   * this fragment launches.
   */
  protected long moduleId;
  /**
   * Stays null until onCreateOptionsMenu runs; onQueryTextSubmit collapses it after starting a
   * search.
   */
  protected MenuItem searchItem = null;
  /**
   * Holds the most recently started load; the refresh menu item checks its state so that only one
   * load runs at a time.
   */
  private LoadAccountTask loadTask;
  /**
   * Loaded once in onActivityCreated and not reassigned afterwards; the cards read its current
   * state each time they are built, and sign-out sets its user to null.
   */
  private ForumModule account;
  private CardViewNative accountCard;
  private CardViewNative forumCard;
  private SearchView searchView;

  public ForumAccountFragment()
  {
    super();
  }
  
  /**
   * setHasOptionsMenu(true) is what makes the framework call onCreateOptionsMenu and
   * onOptionsItemSelected on this fragment.
   */
  public final void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setHasOptionsMenu(true);
    this.context = ((ApplicationContext)getActivity().getApplicationContext());
  }

  public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
	  // Only the exact string "DARK" selects the dark layout; any other palette value, including a
	  // different case, gets the light one.
	  if (this.context.theme.palette.PrimaryBgColor.equals("DARK"))
	      return inflater.inflate(R.layout.forum_account_dark, null);
	  else
		  return inflater.inflate(R.layout.forum_account_light, null);
  }

  public final void onActivityCreated(Bundle savedInstanceState)
  {
    super.onActivityCreated(savedInstanceState);
    // getArguments() must not be null here; if the key is absent the id falls back to 0.
    this.moduleId = getArguments().getLong("ARG_MODULE_ID");
    this.account = this.context.accountStore.load(this.moduleId);
    // Both cards are looked up in the activity's view hierarchy and stay hidden until
    // LoadAccountTask.onPostExecute gives them content and shows them.
    this.accountCard = ((CardViewNative)getActivity().findViewById(R.id.card_account));
    this.accountCard.setVisibility(View.GONE);
    this.forumCard = ((CardViewNative)getActivity().findViewById(R.id.card_forum));
    this.forumCard.setVisibility(View.GONE);
    // A fresh task is created on every load because a BackgroundTask is executed once and then
    // replaced.
    this.loadTask = new LoadAccountTask();
    this.loadTask.execute();
  }

  public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
  {
    super.onCreateOptionsMenu(menu, inflater);

    inflater.inflate(R.menu.forum_browse_option_menu, menu);
    try
    {
      // Both items come from forum_browse_option_menu; the refresh item is only re-iconed inside
      // the branch below.
      MenuItem refreshItem = menu.findItem(R.id.menu_refresh);
      this.searchItem = menu.findItem(R.id.menu_search);
      //Search is offered only from the main activity
      if ((this.account.isSignedIn() || this.account.isExpired()) && (getActivity() instanceof MainActivity))
      {
        // The search item is shown only when the account is signed in or expired and the host is
        // MainActivity; otherwise it is hidden and the refresh item keeps the icon from the menu
        // resource.
        this.searchItem.setVisible(true);
        searchView = ((SearchView) this.searchItem.getActionView());
        try
        {
          searchView.setIconifiedByDefault(true);
          searchView.setQueryHint(getString(R.string.search_hint));
          // A missing search service is tolerated: the view still works for typed queries, which
          // go through onQueryTextSubmit instead of searchable config.
          SearchManager searchManager = (SearchManager)this.context.getSystemService(Context.SEARCH_SERVICE);
          if (searchManager != null)
          {
            SearchableInfo searchableInfo = searchManager.getSearchableInfo(getActivity().getComponentName());
            searchView.setSearchableInfo(searchableInfo);
          }
          searchView.setOnQueryTextListener(this);
          searchView.setOnCloseListener(this);
        }
        catch (Exception searchException)
        {
          // A failure while setting up the search view is logged, and icon tinting below still
          // runs.
          ErrorLogger.log(searchException);			
        }
        //Adjust icons for Action bar theme
        int iconColor = ColorUtils.getIconColor(Color.parseColor(this.context.theme.palette.ActionBarBgColor));
        // getIconColor maps the action bar background to an icon color; only an exact Color.WHITE
        // result picks the white icons, and any other value picks the black ones.
        if (iconColor == Color.WHITE)
        {
          refreshItem.setIcon(R.drawable.ic_refresh_white_24dp);
          this.searchItem.setIcon(R.drawable.ic_search_white_24dp);
        }
        else
        {
          refreshItem.setIcon(R.drawable.ic_refresh_black_24dp);
          this.searchItem.setIcon(R.drawable.ic_search_black_24dp);
        }
      }
      else
      {
        this.searchItem.setVisible(false);
      }
    }
    catch (Exception e)
    {
      // Also covers a null account or a missing menu item, so a menu problem is logged instead of
      // crashing the screen.
      ErrorLogger.log(e);
    }
  }

  public final boolean onOptionsItemSelected(MenuItem item)
  {
    switch (item.getItemId())
    {
    	case R.id.menu_refresh:
    	{
    		// A refresh starts a new load only when no task exists or the last one is not RUNNING;
    		// for example, a second tap while loading finds RUNNING and does nothing.
    		if ((this.loadTask == null) || (this.loadTask.state != BackgroundTask.LoadState.RUNNING))
    		{
    			this.loadTask = new LoadAccountTask();
    			this.loadTask.execute();
    		}              
    	}          
    }
    // Every item, refresh included, still reaches the superclass, whose return value is passed on.
    return super.onOptionsItemSelected(item);
  }

  public final void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);
    // Refresh account
    if (requestCode == 111)
    {
      // Only request code 111 reloads the account; results with any other code are passed to the
      // superclass and ignored here.
      this.loadTask = new LoadAccountTask();
      this.loadTask.execute();
    }
  } 

 
  @Override
  public boolean onClose() {
      // Returning false leaves the SearchView to clear and collapse itself in its default way.
      return false;
  }

  @Override
  public boolean onQueryTextSubmit(String query) {
      // The query and module id go to ForumSearchActivity; collapsing the item afterwards returns
      // the action bar to its normal state, and returning true marks the submit as handled.
      Intent forumSearchIntent = new Intent(this.context, ForumSearchActivity.class);
      forumSearchIntent.putExtra("ARG_MODULE_ID", moduleId);
      forumSearchIntent.putExtra("ARG_SEARCH_QUERY", query);
      this.context.startActivity(forumSearchIntent);
      searchItem.collapseActionView();
      return true;
  }	
  
  @Override
  public boolean onQueryTextChange(String query) {
      // Returning false lets the SearchView handle text changes in its default way.
      return false;
  }
  
  /**
   * List card for the signed-in user's actions; a new instance is built and initialised on every
   * completed load.
   */
  public final class AccountCard extends CardWithList
  {
    private List<ListObject> items;

    public AccountCard(Context context)
    {
      super(context);
    }

    protected final CardHeader initCardHeader()
    {
      AccountHeader header = new AccountHeader(mContext);
      // A signed-out account, or one with an empty user name, gets the generic "account" title and
      // no image URL, so the header falls back to the default avatar.
      if (!ForumAccountFragment.this.account.isSignedIn() || TextUtils.isEmpty(ForumAccountFragment.this.account.user.name))
      {
          header.mTitle = ForumAccountFragment.this.getString(R.string.account);
      }
      else
      {
    	  header.mTitle = ForumAccountFragment.this.account.user.name;
    	  header.imageUrl = ForumAccountFragment.this.account.user.avatarUrl;
      }
      return header;
    }

    protected final void initCard()
    {
      // The card's own progress bar is off; loading progress is shown by the fragment's progress
      // view instead.
      setUseProgressBar(false);
    }
    protected final List<ListObject> initChildren()
    {
      // Rows are rebuilt from the account's state on each call, in a fixed order: sign in and sign
      // up when signed out; messages, conversations, profile and sign out when signed in. For
      // example, a signed-in account that can message but not converse gets Messages, Profile,
      // Sign out.
      items = new ArrayList<ListObject>();

      if (!ForumAccountFragment.this.account.isSignedIn())
      {
		  AccountItem item = new AccountItem(this);
		  item.title = ForumAccountFragment.this.getString(R.string.sign_in);
		  item.type = "SIGNIN";
		  item.iconRes = R.drawable.ic_person_grey600_18dp;
		  items.add(item);
      }

      // Sign-up appears only when config exists and signUpEnabled is exactly "1"; a null config, a
      // null flag or any other value hides it.
      if (!ForumAccountFragment.this.account.isSignedIn() && ForumAccountFragment.this.account.config != null && ForumAccountFragment.this.account.config.signUpEnabled != null && ForumAccountFragment.this.account.config.signUpEnabled.equals("1"))
      {
		  AccountItem item = new AccountItem(this);
		  item.title = ForumAccountFragment.this.getString(R.string.sign_up);
		  item.type = "SIGNUP";
		  item.iconRes = R.drawable.ic_person_grey600_18dp;
		  items.add(item);
      }      
      
      // Messages and Conversations each need both a signed-in account and the matching capability
      // check on the module.
      if (ForumAccountFragment.this.account.isSignedIn() && ForumAccountFragment.this.account.canMessage())
      {
		  AccountItem item = new AccountItem(this);
		  item.title = ForumAccountFragment.this.getString(R.string.messages);
		  item.type = "MESSAGE";
		  item.iconRes = R.drawable.ic_message_grey600_18dp;
		  items.add(item);
      }
      if (ForumAccountFragment.this.account.isSignedIn() && ForumAccountFragment.this.account.canConversation())
      {
		  AccountItem item = new AccountItem(this);
		  item.title = ForumAccountFragment.this.getString(R.string.conversations);
		  item.type = "CONVERSATION";
		  item.iconRes = R.drawable.ic_message_grey600_18dp;
		  items.add(item);
      }

      if (ForumAccountFragment.this.account.isSignedIn())
      {
		  AccountItem item = new AccountItem(this);
		  item.title = ForumAccountFragment.this.getString(R.string.profile);
		  item.type = "PROFILE";
		  item.iconRes = R.drawable.ic_account_circle_grey600_48dp;
		  items.add(item);
      }

      if (ForumAccountFragment.this.account.isSignedIn())
      {
		  AccountItem item = new AccountItem(this);
		  item.title = ForumAccountFragment.this.getString(R.string.sign_out);
		  item.type = "SIGNOUT";
          item.iconRes = R.drawable.ic_person_grey600_18dp;
		  items.add(item);
      }      
      
      return items;
    }
    
    public View setupChildView(ListObject cardItem, View view)
    {
      TextView row_label = (TextView)view.findViewById(R.id.row_label);
      TextView row_value = (TextView)view.findViewById(R.id.row_value);
      ImageView iconImageView = (ImageView)view.findViewById(R.id.icon);

      // The cast holds because initChildren() adds only AccountItem instances to this card.
      AccountItem item = (AccountItem) cardItem;
      row_label.setText(item.title);
      row_value.setText(item.subtitle);
      iconImageView.setImageResource(item.iconRes);
      // Icons are tinted with a fixed semi-opaque blue whatever the theme, so the grey drawables
      // all look the same.
      iconImageView.setColorFilter(Color.argb(200, 60, 178, 239));
      return view;
    }

    /**
     * Uses the same "DARK" test as onCreateView so the rows match the screen's layout.
     */
    public final int getChildLayoutId()
    {
      if (ForumAccountFragment.this.context.theme.palette.PrimaryBgColor.equals("DARK"))
      {
        return R.layout.forum_account_cardwithlist_item_dark;
      }
      else
      {
        return R.layout.forum_account_cardwithlist_item_light;
      }
    }

	  /**
	   * One row of the account card; its type string, set by initChildren, chooses what a tap
	   * does.
	   */
	  public final class AccountItem extends DefaultListObject
	  {
	    public String title;
	    public String subtitle;
	    public int iconRes;
	    public String type;

	    public AccountItem(Card cardParent)
	    {
	      super(cardParent);
	      setOnItemClickListener(new OnItemClickListener()
	      {
	        public final void onItemClick(ListObject cardItem)
	        {
	        	AccountItem accountItem = (AccountItem)cardItem;
	  	      	// Type strings must match those assigned in initChildren(); an unmatched type does
	  	      	// nothing on click.
	  	      	if (accountItem.type.equals("MESSAGE"))
	  	        {
	  		        Intent intent = new Intent(ForumAccountFragment.this.context, ForumMessageActivity.class);
	  		        intent.putExtra("ARG_MODULE_ID", ForumAccountFragment.this.moduleId);
	  		        ForumAccountFragment.this.context.startActivity(intent);
	  	        }
	  	      	else if (accountItem.type.equals("CONVERSATION"))
	  	        {
	  		        Intent intent = new Intent(ForumAccountFragment.this.context, ForumConversationActivity.class);
	  		        intent.putExtra("ARG_MODULE_ID", ForumAccountFragment.this.moduleId);
	  		        ForumAccountFragment.this.context.startActivity(intent);
	  	        }
	  	      	else if (accountItem.type.equals("SETTINGS"))
	  	        {
	  		        Intent intent = new Intent(ForumAccountFragment.this.context, ForumSettingsActivity.class);
	  		        intent.putExtra("ARG_MODULE_ID", ForumAccountFragment.this.moduleId);
	  		        ForumAccountFragment.this.context.startActivity(intent);
	  	        }
	  	      	else if (accountItem.type.equals("PEOPLE"))
	  	        {
	  		        Intent intent = new Intent(ForumAccountFragment.this.context, ForumPeopleActivity.class);
	  		        intent.putExtra("ARG_MODULE_ID", ForumAccountFragment.this.moduleId);
	  		        ForumAccountFragment.this.context.startActivity(intent);
	  	        }
	  	      	else if (accountItem.type.equals("PROFILE"))
	  	        {
	  	      		// Signed-in state is checked again at tap time because the card can still be
	  	      		// on screen after the account changes; the profile activity gets the user's
	  	      		// name and id.
	  	      		if (ForumAccountFragment.this.account.isSignedIn())
	  	      		{
	  	      			Intent intent = new Intent(ForumAccountFragment.this.context, ForumProfileActivity.class);
	  	      			intent.putExtra("ARG_MODULE_ID", ForumAccountFragment.this.moduleId);
	  	      			intent.putExtra("ARG_USER_NAME", ForumAccountFragment.this.account.user.name);
	  	      			intent.putExtra("ARG_USER_ID", ForumAccountFragment.this.account.user.id);
	  	      			ForumAccountFragment.this.context.startActivity(intent);
	  	      		}
	  	        }	  	      		  	      			  	      		
	  	      	else if (accountItem.type.equals("SIGNIN"))
	  	        {
	  	                Intent intent = new Intent(ForumAccountFragment.this.context, ForumSignInActivity.class);
	  	                intent.putExtra("ARG_MODULE_ID", ForumAccountFragment.this.moduleId);
	  	                // Sign-in and sign-up are started through the host activity with request
	  	                // codes 3 and 7, so their results are delivered to the activity's
	  	                // onActivityResult.
	  	                ForumAccountFragment.this.getActivity().startActivityForResult(intent, 3);
	  	        }
	  	      	else if (accountItem.type.equals("SIGNUP"))
	  	        {
	  	                Intent intent = new Intent(ForumAccountFragment.this.context, ForumSignUpActivity.class);
	  	                intent.putExtra("ARG_MODULE_ID", ForumAccountFragment.this.moduleId);
	  	                ForumAccountFragment.this.getActivity().startActivityForResult(intent, 7);
	  	        }	  	      	  
	  	      	else if (accountItem.type.equals("SIGNOUT"))
	  	        {
	  	      		// Sign-out asks first; the "no" button has no listener and only dismisses the
	  	      		// dialog.
	  	      		new AlertDialog.Builder(ForumAccountFragment.this.getActivity())
	  	                .setIcon(android.R.drawable.ic_dialog_alert)
	  	                .setMessage(ForumAccountFragment.this.getString(R.string.sign_out_prompt))
	  	                .setPositiveButton(ForumAccountFragment.this.getString(R.string.yes), new DialogInterface.OnClickListener()
	  	                {
	  	                    public final void onClick(DialogInterface dialog, int which)
	  	                    {
	  	                    	// On confirm, the in-memory user is cleared and the stored
	  	                    	// username and password are set to null before the session is
	  	                    	// cleared in the background; the cast assumes the host is
	  	                    	// MainActivity, whose onForumSignOut is then called.
	  	                    	ForumAccountFragment.this.account.user = null;
	  	                		ForumAccountFragment.this.context.credentials.setUsername(ForumAccountFragment.this.account, null);
	  	                		ForumAccountFragment.this.context.credentials.setPassword(ForumAccountFragment.this.account, null);
	  	                		new SignOutTask().execute();
	  	                		((MainActivity)ForumAccountFragment.this.getActivity()).onForumSignOut();
	  	                    }
	  	                })
	  	                .setNegativeButton(ForumAccountFragment.this.getString(R.string.no), null)
	  	                .show();	  	      		
	  	        }	  	      	  	      	  	      			  	      		  		  	      		  	      		  	
	        }
	      });
	    }
	  }

	    /**
	     * Header for the account card; imageUrl is set only for a signed-in user with a name.
	     */
	    public final class AccountHeader extends CardHeader
	    {
	      public String imageUrl;

	      public AccountHeader(Context context)
	      {
	        super(context, R.layout.forum_account_cardwithlist_header_main);
	      }
	      
	      public void setupInnerViewElements(View view)
	      {
	  		// A null view is ignored so the header can be bound before its layout exists.
	  		if (view == null)
	  			return;
	        //Retrieve image
	        SimpleDraweeView imageView = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);
	        if (imageView != null)
	        {
	        	try
	        	{
		        	// An empty URL loads a bundled default avatar matching the theme; otherwise
		        	// the URL is parsed and fetched through Fresco. Passing the old controller
		        	// lets Fresco reuse it, and animations do not start on their own.
		        	if (TextUtils.isEmpty(this.imageUrl))
		        	{
		        	    //Get default icon
						if (ForumAccountFragment.this.context.theme.palette.PrimaryBgColor.equals("DARK"))
						{
							imageView.setController(Fresco.newDraweeControllerBuilder()
									.setImageRequest(ImageRequestBuilder.newBuilderWithResourceId(R.drawable.default_avatar_dark).build()).setAutoPlayAnimations(false).setOldController(imageView.getController()).build());
						}
						else
						{
							imageView.setController(Fresco.newDraweeControllerBuilder()
									.setImageRequest(ImageRequestBuilder.newBuilderWithResourceId(R.drawable.default_avatar_light).build()).setAutoPlayAnimations(false).setOldController(imageView.getController()).build());
						}
		        	}
		        	else
		        	{
					    imageView.setController(Fresco.newDraweeControllerBuilder()
					            .setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(this.imageUrl)).build()).setAutoPlayAnimations(false).setOldController(imageView.getController()).build());
		        	}
		        }
	        	catch (Exception e)
	        	{
	        		// Image errors are logged and the title below is still set.
	        		ErrorLogger.log(e);
	        	}        
	        }
	        //Retrieve text and set it
	        TextView title = (TextView) view.findViewById(R.id.card_header_title);
	        if (title != null)
	        {
	            title.setText(mTitle);
	            // Title color follows the same "DARK" test as the layouts.
	            if (ForumAccountFragment.this.context.theme.palette.PrimaryBgColor.equals("DARK"))
	            {
	            	title.setTextColor(ForumAccountFragment.this.context.getResources().getColor(R.color.theme_dark_title));
	            }
	            else
	            {
	            	title.setTextColor(ForumAccountFragment.this.context.getResources().getColor(R.color.theme_light_title));
	            }
	        }
	      }
	    }    
  }

  /**
   * List card of forum-wide links, rebuilt together with the account card on each load.
   */
  public final class ForumLinksCard extends CardWithList
  {
      private List<ListObject> items;
 
      public ForumLinksCard(Context context) {
          super(context);
      }
 
      @Override
      protected CardHeader initCardHeader() {
          ForumLinksHeader header = new ForumLinksHeader(mContext);
          header.mTitle = ForumAccountFragment.this.getString(R.string.forum);
          return header;
      }
 
      @Override
      protected void initCard() {
          setUseProgressBar(false);
      }
 
      @Override
      protected List<ListObject> initChildren() {
          items = new ArrayList<ListObject>();

          ForumModule module = ForumAccountFragment.this.account;
          // People appears only when config exists, people is not disabled, and either guests are
          // allowed (guestPeopleEnabled exactly "1") or the user is signed in; for example, a
          // signed-out user with guestPeopleEnabled "0" does not see it.
          if (module.config != null && !module.isPeopleDisabled()
                  && ((module.config.guestPeopleEnabled != null && module.config.guestPeopleEnabled.equals("1")) || module.isSignedIn()))
          {
	          ForumLinkItem item = new ForumLinkItem(this);
	          item.title = ForumAccountFragment.this.getString(R.string.people);
	          item.type = "PEOPLE";
	          item.iconRes = R.drawable.ic_group_grey600_48dp;
	          items.add(item);
          }          
          
          {
	          // Statistics is added unconditionally, so this card always has at least one row.
	          ForumLinkItem item = new ForumLinkItem(this);
	          item.title = ForumAccountFragment.this.getString(R.string.statistics);
	          item.type = "STATISTICS";
	          item.iconRes = R.drawable.ic_view_list_grey600_18dp;
	          items.add(item);
          }          
          
          return items;
      }
      

      @Override
      public View setupChildView(ListObject cardItem, View view) {                

          // Binds rows the same way as the account card: null subtitle text and the same fixed
          // blue tint.
          TextView row_label = (TextView)view.findViewById(R.id.row_label);
          TextView row_value = (TextView)view.findViewById(R.id.row_value);
          ImageView iconImageView = (ImageView)view.findViewById(R.id.icon);

          // The cast holds because initChildren() adds only ForumLinkItem instances to this card.
          ForumLinkItem item = (ForumLinkItem) cardItem;
          row_label.setText(item.title);
          row_value.setText(item.subtitle);
          iconImageView.setImageResource(item.iconRes);
          iconImageView.setColorFilter(Color.argb(200, 60, 178, 239));
          return view;
      }
      
      
      @Override
      public int getChildLayoutId() {
	      if (ForumAccountFragment.this.context.theme.palette.PrimaryBgColor.equals("DARK"))
	      {
	    	  return R.layout.forum_account_cardwithlist_item_dark;
	      }
	      else
	      {
	    	  return R.layout.forum_account_cardwithlist_item_light;
	      }
      }
 
      /**
       * Header for the links card; initCardHeader never sets imageUrl, so in practice its icon is
       * hidden and only the title shows.
       */
      public final class ForumLinksHeader extends CardHeader
      {

  	    public String imageUrl;

  	    public ForumLinksHeader(Context context)
        {
          super(context, R.layout.forum_account_cardwithlist_header_main);
        }
        
        public void setupInnerViewElements(View view)
        {
    		if (view == null)
    			return;
          //Retrieve image and set it
          SimpleDraweeView imageView = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);
          if (imageView != null)
          {
          	try
          	{
	        	// Unlike the account header there is no default image here; the icon view is
	        	// hidden instead.
	        	if (TextUtils.isEmpty(this.imageUrl))
	        	{
	        	    //No image: hide the icon
	        	    imageView.setVisibility(View.GONE);
	        	}
	        	else
	        	{
				    imageView.setController(Fresco.newDraweeControllerBuilder()
				            .setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(this.imageUrl)).build()).setAutoPlayAnimations(false).setOldController(imageView.getController()).build());
	        	}
          	}
        	catch (Exception e)
        	{
        		// Errors are logged and the title is still set below.
        		ErrorLogger.log(e);
        	}
          }
          //Retrieve text and set it
          TextView title = (TextView) view.findViewById(R.id.card_header_title);
          if (title != null)
          {
              title.setText(mTitle);
	            if (ForumAccountFragment.this.context.theme.palette.PrimaryBgColor.equals("DARK"))
	            {
	            	title.setTextColor(ForumAccountFragment.this.context.getResources().getColor(R.color.theme_dark_title));
	            }
	            else
	            {
	            	title.setTextColor(ForumAccountFragment.this.context.getResources().getColor(R.color.theme_light_title));
	            }
          }
        }
      }        
      
      /**
       * One row of the links card; only the STATISTICS and PEOPLE types do anything when tapped.
       */
      public final class ForumLinkItem extends DefaultListObject
      {
          public String title;
          public String subtitle;
          public int iconRes;
          public String type;

          public ForumLinkItem(Card cardParent)
          {
              super(cardParent);
              setOnItemClickListener(new OnItemClickListener()
              {
                  public final void onItemClick(ListObject cardItem)
                  {
                	  ForumLinkItem item = (ForumLinkItem)cardItem;
                	  
                	  if (item.type.equals("STATISTICS"))
                	  {
                		  Intent intent = new Intent(ForumAccountFragment.this.context, ForumStatisticsActivity.class);
                		  intent.putExtra("ARG_MODULE_ID", ForumAccountFragment.this.moduleId);
                		  ForumAccountFragment.this.context.startActivity(intent);
                	  }
                	  else if (item.type.equals("PEOPLE"))
                	  {
                		  Intent intent = new Intent(ForumAccountFragment.this.context, ForumPeopleActivity.class);
                		  intent.putExtra("ARG_MODULE_ID", ForumAccountFragment.this.moduleId);
                		  ForumAccountFragment.this.context.startActivity(intent);
                	  }	  	      		  	      		  	      			  	      		
                  }
              });
          }
      }  
      
  }

  /**
   * Fills in any missing config or user data off the UI thread, then rebuilds both cards on it.
   */
  private final class LoadAccountTask extends BackgroundTask
  {
	  @Override
	  protected final Object doInBackground()
	  {
	    // The Boolean from fetchAccount is the task result, but onPostExecute ignores it, so the
	    // cards are rebuilt after a failure too.
	    return fetchAccount();
	  }

	  @Override
	  protected final void onCancelled()
	  {
	  }

	  private Boolean fetchAccount()
	  {
	    try
	    {
	      // Refresh config if needed
	      if (ForumAccountFragment.this.account.config == null)
	      {
	    	  // Config is only loaded when missing; an existing config is not refreshed by this
	    	  // task.
	    	  ForumAccountFragment.this.context.accountStore.ensureLoaded(ForumAccountFragment.this.moduleId);
	      }

	      // Refresh account if needed
	      if (ForumAccountFragment.this.account.user == null)
	      {
	    	  // Save credentials into session if session is not already there
              if (!ForumAccountFragment.this.context.accountStore.hasCredentials())
              {
                  String username = ForumAccountFragment.this.context.credentials.getUsername(ForumAccountFragment.this.account);
                  String password = ForumAccountFragment.this.context.credentials.getPassword(ForumAccountFragment.this.account);
                  ForumAccountFragment.this.context.accountStore.saveCredentials(username, password);
              }

	          // Sync Refresh account
	    	  ForumAccountFragment.this.context.accountStore.refresh(ForumAccountFragment.this.moduleId);
	      }
	      // Mark loaded
	      return true;
	    }
	    catch (Exception e)
	    {
	      // Any failure, including one from ensureLoaded or refresh, is logged and reported as
	      // false rather than thrown.
	      ErrorLogger.log(e);
	      return false;
	    }
	  }
 
	  @Override
	  protected final void onPostExecute(Object result)
	  {
	      // The task can finish after the fragment is detached; without this check getString and
	      // the view lookups would fail.
	      if (ForumAccountFragment.this.isAdded())
	      {
              AccountCard card1 = new AccountCard(context);
              card1.init();
              // The first load sets the card; later loads replace it, so both cards reflect the
              // account's state after the latest fetch.
              if (ForumAccountFragment.this.accountCard.getCard() == null)
            	  ForumAccountFragment.this.accountCard.setCard(card1);
              else
            	  ForumAccountFragment.this.accountCard.replaceCard(card1);
              ForumAccountFragment.this.accountCard.setVisibility(View.VISIBLE);
              
              ForumLinksCard card2 = new ForumLinksCard(context);
              card2.init();
              if (ForumAccountFragment.this.forumCard.getCard() == null)
            	  ForumAccountFragment.this.forumCard.setCard(card2);
              else
            	  ForumAccountFragment.this.forumCard.replaceCard(card2);
              ForumAccountFragment.this.forumCard.setVisibility(View.VISIBLE);
              
              try
              {
                  // The progress bar fades out, and ProgressHideListener sets it GONE when the
                  // fade ends; getView() is null once the view has been destroyed.
                  if (ForumAccountFragment.this.getView() != null)
                  {
                      ProgressBar progressBar = ((ProgressBar)ForumAccountFragment.this.getView().findViewById(R.id.progress));
                      Animation animation = AnimationUtils.loadAnimation(ForumAccountFragment.this.getActivity(), R.anim.fade_out_fast);
                      animation.setAnimationListener(new ProgressHideListener(progressBar));
                      progressBar.startAnimation(animation);
                  }
              }
              catch (Exception e)
              {
                  ErrorLogger.log(e);
              }
	      }
	  }

	  @Override
	  protected final void onPreExecute()
	  {
	    // A missing view, for example when the task starts before or after the fragment's view
	    // exists, is logged instead of crashing.
	    try
	    {
	      ((ProgressBar)ForumAccountFragment.this.getView().findViewById(R.id.progress)).setVisibility(View.VISIBLE);
	    }
	    catch (Exception e)
	    {
	      ErrorLogger.log(e);
	    }
	  }
  }
  
  /**
   * A fade animation alone does not change the bar's visibility, so this listener sets it GONE
   * when the fade ends so it no longer takes up space.
   */
  final class ProgressHideListener implements Animation.AnimationListener
  {
	    private ProgressBar progressBar;
	  
	    public ProgressHideListener(ProgressBar progressBar)
	    {
	        this.progressBar = progressBar;
	    }
	 
	    public void onAnimationEnd(Animation animation)
	    {
	        progressBar.setVisibility(View.GONE);
	    }
	 
	    public void onAnimationRepeat(Animation animation)
	    {
	    }
	 
	    public void onAnimationStart(Animation animation)
	    {
	    }
  }
  
  /**
   * Clears the module's session in the background after the sign-out dialog has already cleared
   * the user and stored credentials on the UI thread.
   */
  private final class SignOutTask extends BackgroundTask
  {
      private boolean cleared;

      public SignOutTask()
      {
      }

      @Override
      protected final Object doInBackground()
      {
          // Clear session
          this.cleared = ForumAccountFragment.this.context.accountStore.clearSession(ForumAccountFragment.this.moduleId);

          ForumManager store = ForumAccountFragment.this.context.accountStore;
          store.username = null;
          store.password = null;
          return null;
      }

      @Override
      protected final void onPreExecute()
      {
      }

      @Override
      protected final void onPostExecute(Object result)
      {
      	try
      	{
	          // Only checks whether the fragment is still attached; the UI update after sign-out
	          // is done by MainActivity.onForumSignOut.
	          if (!ForumAccountFragment.this.isAdded())
	              return;
      	}
      	catch (Exception e)
      	{
      		ErrorLogger.log(e);
      	}
      }

      @Override
      protected final void onCancelled()
      {
      }
      
      
  }
  
}
