/*
 * Shows a user's favorite meters as rows with a popup menu and check icons, and removes favorites
 * through a POST to the favorite remove endpoint. getView inflates each row into the shared
 * rowView field, and initView fills that row, wires its listeners and appends a FavoriteRow record
 * to favoriteRows. modifyState, initCheckComponent and removeFavorite then read and change those
 * records. Removal goes through either one row's menu and its confirmation dialog or
 * removeFavorite for every checked row, and both end in initRemoveRequest. That request runs on
 * the spice manager, which getView starts and unregisterDataSetObserver stops.
 */
package mz.co.bci.components.Adapters;

import android.app.Activity;
import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import mz.co.bci.R;
import mz.co.bci.components.Object.FavoriteRow;
import mz.co.bci.components.QuestionDialog;
import mz.co.bci.components.favorite.utils.FavoriteCustomDialog;
import mz.co.bci.components.interfaces.ListInterfaceAdapter;
import mz.co.bci.components.interfaces.QuestionDialogInterface;
import mz.co.bci.controller.ErrorHandler;
import mz.co.bci.db.VoucherEntitiesData;
import mz.co.bci.jsonparser.Objects.Dealer;
import mz.co.bci.jsonparser.Objects.VoucherPurchaseEntity;
import mz.co.bci.jsonparser.RequestObjects.RequestRemoveFavorite;
import mz.co.bci.jsonparser.Responseobjs.FavoriteMeter;
import mz.co.bci.jsonparser.Responseobjs.FavoriteMeterData;
import mz.co.bci.jsonparser.Responseobjs.MeterType;
import mz.co.bci.jsonparser.Responseobjs.ResponseRemoveFavorite;
import mz.co.bci.jsonparser.communication.TransactionCode;
import mz.co.bci.spiceRequests.BasePostSpiceRequest;
import mz.co.bci.spiceRequests.InMemorySpringAndroidSpiceService;
import mz.co.bci.utils.FormatterClass;
import mz.co.bci.utils.main.DialogPopup;

import org.apache.commons.lang3.StringUtils;

public class ManageFavoritesEndlessAdapter extends ArrayAdapter<FavoriteMeter> {

	/**
	 * Started by the first getView and stopped in unregisterDataSetObserver; removal requests run
	 * on it, so a row must have been drawn before one is sent.
	 */
	private SpiceManager spiceManager = new SpiceManager(InMemorySpringAndroidSpiceService.class);
	private Activity context;
	/**
	 * The same list passed to the ArrayAdapter super constructor; getCount, getItem and getView
	 * index into it directly.
	 */
	private List<FavoriteMeter> response;
	private List<FavoriteMeter> meterList = new ArrayList<>();
	private ListInterfaceAdapter listInterface;
	private FragmentManager fragmentManager;
	/**
	 * One record per drawn row, appended on every getView call, so a meter drawn again after
	 * scrolling has several records with the same id; modifyState updates all of them and
	 * removeFavorite drops the repeats.
	 */
	private List<FavoriteRow> favoriteRows;
	/**
	 * Holds the row being built: getView must assign it before calling initView, which looks up
	 * every child view through it.
	 */
	private View rowView;
	/**
	 * When true every row shows a check box, and the row whose position equals index starts
	 * checked unless checkAll is set.
	 */
	private boolean isSelected;
	private int index;
	private List<MeterType> types;
	private List<Dealer> dealerList;

	private boolean isLateralMenuOn = true;
	/**
	 * Set by performCheckAll; rows drawn afterwards read it in initView and come out checked.
	 */
	private boolean checkAll = false;

    /**
     * Without a dealer list an empty one is passed, so the TV dealer lookup in initView is
     * skipped.
     */
    public ManageFavoritesEndlessAdapter(Activity context, List<FavoriteMeter> response, List<MeterType> types,
                                         FragmentManager fragmentManager, boolean isSelected, int position) {
        super(context, R.layout.row_accountants_list, response);
        initInstance(context, response, types, fragmentManager, isSelected, position, new ArrayList<>());
    }

    public ManageFavoritesEndlessAdapter(Activity context, List<FavoriteMeter> response, List<MeterType> types,
                                         FragmentManager fragmentManager, boolean isSelected, int position, List<Dealer> dealerList) {
        super(context, R.layout.row_accountants_list, response);
        initInstance(context, response, types, fragmentManager, isSelected, position, dealerList);
    }
	
	public ManageFavoritesEndlessAdapter(Activity context, List<FavoriteMeter> response, List<MeterType> types,
										 FragmentManager fragmentManager, boolean isSelected, int position,
										 boolean isLateralMenuOn) {
		super(context, R.layout.row_accountants_list, response);
		// Passing false hides the menu area of every row.
		this.isLateralMenuOn = isLateralMenuOn;
		initInstance(context, response, types, fragmentManager, isSelected, position, new ArrayList<>());
	}

	public ManageFavoritesEndlessAdapter(Activity context, List<FavoriteMeter> response, List<MeterType> types,
										 FragmentManager fragmentManager, boolean isSelected, int position,
										 boolean isLateralMenuOn, List<Dealer> dealerList) {
		super(context, R.layout.row_accountants_list, response);
		this.isLateralMenuOn = isLateralMenuOn;
		initInstance(context, response, types, fragmentManager, isSelected, position, dealerList);
	}

	/**
	 * Shared by all four constructors; favoriteRows starts empty, so a new adapter keeps no
	 * earlier check state.
	 */
	private void initInstance(Activity context, List<FavoriteMeter> response, List<MeterType> types,
							  FragmentManager fragmentManager, boolean isSelected, int position,
							  List<Dealer> dealerList) {

		this.context = context;
		this.response = response;
		this.types = types;
		this.fragmentManager = fragmentManager;
		this.isSelected = isSelected;
		this.index = position;
		this.favoriteRows = new ArrayList<>();
		this.dealerList = dealerList;

	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		final FavoriteMeter favoriteMeter = response.get(position);

		String meterType = favoriteMeter.getDescription();

		FavoriteMeterData meterData = favoriteMeter.getData();

		// A new row is inflated on every call and convertView is not reused, so each FavoriteRow
		// holds the image views of its own row.
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		rowView = inflater.inflate(R.layout.row_accountants_list, parent, false);

		// Started here rather than in a constructor, and started again after
		// unregisterDataSetObserver has stopped it.
		if(!spiceManager.isStarted())
			spiceManager.start(context);

		initView(favoriteMeter, meterData, position, meterType);

		meterList.add(favoriteMeter);

		return rowView;

	}

	/**
	 * The list lets go of this adapter when another one replaces it or when the list leaves the
	 * window (its screen is closed), so the spice manager stops here; getView starts it again if
	 * rows are drawn anew.
	 */
	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		super.unregisterDataSetObserver(observer);
		if(spiceManager.isStarted())
			spiceManager.shouldStop();
	}

    private void initView(FavoriteMeter favoriteMeter, FavoriteMeterData meterData, int position, String meterType) {

        TextView textViewAccount = (TextView) rowView.findViewById(R.id.textViewAccount);

        // The account text takes the first non-empty value of reference, getNib and card number;
        // if all are empty the layout's own text stays.
        if (meterData.getReference() != null && !meterData.getReference().isEmpty())
            textViewAccount.setText(meterData.getReference().concat(" - "));
        else if (meterData.getNib() != null && !meterData.getNib().isEmpty())
            textViewAccount.setText(meterData.getNib().concat(" - "));
        else if (meterData.getCardNum() != null && !meterData.getCardNum().isEmpty())
            textViewAccount.setText(meterData.getCardNum().concat(" - "));

        TextView textViewEntity = (TextView) rowView.findViewById(R.id.textViewEntity);

        // Voucher purchases skip the raw entity and fall back to the additional field; their
        // entity is resolved to a name just below.
        if (meterData.getEntity() != null && !meterData.getEntity().isEmpty() && !favoriteMeter.getType().equals(TransactionCode.MOBILE_VOUCHER_PURCHASE))
            textViewEntity.setText(String.valueOf(meterData.getEntity()).concat(" - "));
        else if (meterData.getAdditionalField() != null && !meterData.getAdditionalField().isEmpty())
            textViewEntity.setText(String.valueOf(meterData.getAdditionalField()).concat(" - "));

        List<VoucherPurchaseEntity> entities = VoucherEntitiesData.getAllEntities();

        // For a voucher purchase whose entity is a numeric string, the matching voucher entity's
        // description replaces the text: entity "12" and a voucher entity with id 12 give that
        // description followed by " - ". A non-numeric entity leaves the earlier text.
        if (entities != null && meterData.getEntity() != null && !entities.isEmpty() && favoriteMeter.getType().equals(TransactionCode.MOBILE_VOUCHER_PURCHASE))
            entities.forEach(new Consumer<VoucherPurchaseEntity>() {
                @Override
                public void accept(VoucherPurchaseEntity voucherPurchaseEntity) {
                    if(StringUtils.isNumeric(meterData.getEntity()) && voucherPurchaseEntity.getId() == Integer.parseInt(meterData.getEntity()))
                        textViewEntity.setText(voucherPurchaseEntity.getDescription().concat(" - "));
                }
            });

        // For TV service payments the dealer whose id equals the stored dealer id names the
        // entity, overriding any text set above.
        if (favoriteMeter.getType().equals(TransactionCode.SERVICE_PAYMENT_TV) && !dealerList.isEmpty())
            dealerList.forEach(new Consumer<Dealer>() {
                @Override
                public void accept(Dealer dealer) {
                    if(dealer.getId() == meterData.getDealerId())
                        textViewEntity.setText(dealer.getDescription().concat(" - "));
                }
            });

        TextView textViewAmount = (TextView) rowView.findViewById(R.id.textViewAmount);

        String currencyC = context.getString(R.string.credit_simulator_MZN);

        // A null amount shows 0.00 with the currency label instead of going through the formatter.
        if (meterData.getAmount() != null)
            textViewAmount.setText(FormatterClass.formatNumberToDisplay(new BigDecimal(meterData.getAmount())).concat(" " + currencyC));
        else
            textViewAmount.setText("0.00".concat(" " + currencyC));

        TextView textViewDescription = (TextView) rowView.findViewById(R.id.textViewDescription);
        textViewDescription.setText(meterType);

        ImageView imageViewInflater = (ImageView) rowView.findViewById(R.id.imageMenu);
        LinearLayout imageRow = (LinearLayout) rowView.findViewById(R.id.imageRow);

        // The menu icon and its surrounding row open the same popup, anchored to whichever view
        // was tapped.
        imageViewInflater.setOnClickListener(view -> inflatePopupMenu(imageViewInflater, favoriteMeter));

        imageRow.setOnClickListener(view -> inflatePopupMenu(imageRow, favoriteMeter));

        if (!isLateralMenuOn) {
            imageRow.setVisibility(View.GONE);
        }

        ImageView imageViewChecked = (ImageView) rowView.findViewById(R.id.checked);
        ImageView imageViewUnChecked = (ImageView) rowView.findViewById(R.id.unchecked);

        // The listeners below close over this record, so later taps change it along with every
        // other record that has the same meter id.
        FavoriteRow favoriteRow = new FavoriteRow();

        // The unchecked box is shown on every row; only the row at the preselected index, with
        // checkAll off, switches to checked and marks its meter.
        if (isSelected) {

            imageViewUnChecked.setVisibility(View.VISIBLE);

            if (index == position && !checkAll) {

                imageViewUnChecked.setVisibility(View.GONE);
                imageViewChecked.setVisibility(View.VISIBLE);

                if (imageViewChecked.getVisibility() == View.VISIBLE) {
                    modifyState(favoriteMeter.getId(), true);
                    favoriteRow.setIsChecked(true);
                }

            }

        }

        // After performCheckAll(true) every newly drawn row is checked and its meter marked,
        // whatever the preselected index.
        if (checkAll) {

            imageViewChecked.setVisibility(View.VISIBLE);
            imageViewUnChecked.setVisibility(View.GONE);

            if (imageViewChecked.getVisibility() == View.VISIBLE) {
                modifyState(favoriteMeter.getId(), true);
                favoriteRow.setIsChecked(true);
            }

        }

        // Tapping the checked icon clears this meter in every record that shares its id.
        imageViewChecked.setOnClickListener(view -> {

            imageViewChecked.setVisibility(View.GONE);
            imageViewUnChecked.setVisibility(View.VISIBLE);
            modifyState(favoriteMeter.getId(), false);
            favoriteRow.setIsChecked(false);
        });

        // Tapping the unchecked icon first clears the meter in all records with this id, then
        // marks only this record as checked.
        imageViewUnChecked.setOnClickListener(view -> {

            modifyState(favoriteMeter.getId(), false);
            favoriteRow.setIsChecked(false);

            imageViewUnChecked.setVisibility(View.GONE);
            imageViewChecked.setVisibility(View.VISIBLE);

            if (imageViewChecked.getVisibility() == View.VISIBLE)
                favoriteRow.setIsChecked(true);

        });

        // The stored views let initCheckComponent change the icons later without going through
        // getView.
        favoriteRow.setFavoriteMeterId(favoriteMeter.getId());
        favoriteRow.setChecked(imageViewChecked);
        favoriteRow.setUnchecked(imageViewUnChecked);
        favoriteRow.setIndex(position);

        favoriteRows.add(favoriteRow);

    }
	
	/**
	 * Linear scan used by removeFavorite so each meter id is sent once even when several records
	 * share it; an empty list gives false.
	 */
	private boolean wasAdded(List<Integer> list, int id){

		boolean isFound = false;

		for (int i = 0; i < list.size(); i++) {
			int item = list.get(i);
			if (item == id) {
				isFound = true;
				break;
			}
		}
		
		return isFound;
		
	}
	
	/**
	 * Rebinds the listeners of every drawn row, then simulates a click. Listeners must be set
	 * before performClick, which runs the one just set. Checking marks all rows with that id, and
	 * unchecking clears them all.
	 */
	private void initCheckComponent(boolean isCheck) {

        checkAll = isCheck;
        // A one-element array because a lambda can only capture effectively final locals; the
        // records are renumbered 0, 1, 2 in list order.
        final int[] index = {0};

        favoriteRows.forEach(favoriteRow -> {

            ImageView checked = favoriteRow.getChecked();
            ImageView unchecked = favoriteRow.getUnchecked();

            checked.setOnClickListener(v -> {

                checked.setVisibility(View.GONE);
                unchecked.setVisibility(View.VISIBLE);

                modifyState(favoriteRow.getFavoriteMeterId(), false);
                favoriteRow.setIsChecked(false);

            });

            unchecked.setOnClickListener(view -> {

                checked.setVisibility(View.VISIBLE);
                unchecked.setVisibility(View.GONE);

                if (checked.getVisibility() == View.VISIBLE) {

                    favoriteRow.setIsChecked(true);
                    modifyState(favoriteRow.getFavoriteMeterId(), true);

                }

            });

            if (isCheck) {

                unchecked.performClick();

            } else {

                checked.performClick();

            }

            favoriteRow.setIndex(index[0]);
            index[0] = index[0] + 1;

        });

    }

	/**
	 * Public entry for a select-all control: it checks or clears every drawn row and sets checkAll
	 * for rows drawn later.
	 */
	public void performCheckAll(boolean isCheck){

		initCheckComponent(isCheck);

	}
	
	/**
	 * Without it, a successful removal shows no dialog and the edit dialog receives a null
	 * interface.
	 */
	public void setListInterface(ListInterfaceAdapter listInterface) {
		this.listInterface = listInterface;
	}
	
	/**
	 * Confirmation callbacks for removing one favorite from its popup menu; declining does
	 * nothing.
	 */
	private class QuestionDialogInterfaceAd implements QuestionDialogInterface{
		
		private FavoriteMeter favoriteMeter; 
		
		QuestionDialogInterfaceAd(FavoriteMeter favoriteMeter){
			this.favoriteMeter = favoriteMeter;
		}
		
		@Override
		public void executePositive() {

			// The single id is put into a list and then an int array so it can take the same
			// initRemoveRequest path as bulk removal.
			List<Integer> ids = new ArrayList<>();
   		    ids.add(favoriteMeter.getId());
			
   		    int[] listIds = new int[ids.size()];

            for (int i = 0; i < ids.size(); i++)
            	listIds[i] = ids.get(i);	
   		    
   		    initRemoveRequest(listIds);
			
		}

		@Override
		public void executeNegative() {

		}

		
	}

    private void inflatePopupMenu(View view, FavoriteMeter favoriteMeter) {

        PopupMenu popup = new PopupMenu(context, view);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.popup_menu, popup.getMenu());

        popup.setOnMenuItemClickListener(item -> {

            // The item is chosen by its title: the option_1 title opens the edit dialog for this
            // favorite, and any other item asks to confirm removal.
            if (item.getTitle().equals(context.getString(R.string.option_1))) {

                FavoriteCustomDialog favoriteCustomDialog = new FavoriteCustomDialog(context, favoriteMeter, false);
                favoriteCustomDialog.setListInterface(listInterface);
                favoriteCustomDialog.show(fragmentManager, "ManageMetersFragment");

            } else {

                // The ?1 placeholder in the message is replaced by the favorite's description.
                new QuestionDialog(context, context.getString(R.string.remove_favorite_title),
                        context.getString(R.string.remove_favorite_message).replace("?1", favoriteMeter.getDescription()), false, new QuestionDialogInterfaceAd(favoriteMeter)).dialog();

            }

            // Returning true marks the click as handled.
            return true;

        });

        popup.show();

    }
	
	/**
	 * Sets the flag on every record with this meter id, not only the tapped row, so duplicate
	 * records from redraws stay in agreement.
	 */
	private void modifyState(int favoriteMeterId, boolean isChecked) {

        favoriteRows.forEach(favoriteRow -> {
            if (favoriteRow.getFavoriteMeterId() == favoriteMeterId)
                favoriteRow.setIsChecked(isChecked);
        });

    }
	
	/**
	 * Collects the distinct ids of checked records, unchecks the first record for each id, and
	 * sends one request; with nothing checked no request is made. For example, checked records
	 * with ids 5, 7 and a second 5 send [5, 7].
	 */
	public void removeFavorite() {

		List<Integer> ids = new ArrayList<>();

        favoriteRows.forEach(favoriteRow -> {

            if (favoriteRow.isChecked() && !wasAdded(ids, favoriteRow.getFavoriteMeterId())) {
                ids.add(favoriteRow.getFavoriteMeterId());
                favoriteRow.setIsChecked(false);
            }

        });

        if(!ids.isEmpty()) {

            int[] listIds = new int[ids.size()];

            for (int i = 0; i < ids.size(); i++)
                listIds[i] = ids.get(i);

            initRemoveRequest(listIds);
        }
		
	}

    /**
     * Posts the ids to the remove endpoint on the spice manager, which getView must already have
     * started; a null retry policy means RoboSpice does not retry the removal.
     */
    private void initRemoveRequest(int[] ids) {

        RequestRemoveFavorite requestRemoveFavorite = new RequestRemoveFavorite(ids);
        BasePostSpiceRequest<ResponseRemoveFavorite> request = new BasePostSpiceRequest<>(ResponseRemoveFavorite.class,
                requestRemoveFavorite, fragmentManager, "json/priv/favorite/remove");
        request.setRetryPolicy(null);
        spiceManager.execute(request, new RemoveFavoriteListListener());

    }
    
    
	private class RemoveFavoriteListListener implements RequestListener<ResponseRemoveFavorite> {

		@Override
		public void onRequestFailure(SpiceException e) {
			// Failures go to the shared error handler, with null as its first argument.
			ErrorHandler.handlePrivateError(null, context, e);
		}

		@Override
		public void onRequestSuccess(ResponseRemoveFavorite response) {

			// The list is reset and the success dialog shown only when a list interface is set;
			// the cast needs the context to be a FragmentActivity.
			if (listInterface != null) {
                listInterface.resetList(-1);
                new DialogPopup((FragmentActivity) context).showDialog(context,
                        context.getString(R.string.removed_favorite_success_message),
                        context.getString(R.string.success));
            }
			
		}
	}

	/**
	 * Counts and items come from the held list rather than from ArrayAdapter's own storage.
	 */
	@Override
	public int getCount() {
		return response.size();
	}

	@Override
	public FavoriteMeter getItem(int position) {
		return response.get(position);
	}

	/**
	 * The id is the item's hashCode rather than its position.
	 */
	@Override
	public long getItemId(int position) {
		return response.get(position).hashCode();
	}
	
}
