/*
 * Runs the screen for organizing a tournament, with spinners for mode, size, type, payout and
 * start delay, edit texts for level and winnings ranges, option checkboxes and a list of invited
 * teams. init must run first: it finds the spinners, sets their adapters and fills the default
 * ranges. updateUI wires the buttons, shows the entry fee and starts a self-repeating refresh of
 * the invited list. The start button disables itself and runs startTournament in the background.
 * startTournament builds a space-separated key=value string and activates a "Tournament Ticket"
 * inventory entity through the activity. Invitees come from the buddies checked in BuddiesCache
 * plus the clan members gathered in invitedTeams.
 */
package de.elvevio.android.kickitout.ui;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import de.elvevio.android.kickitout.BaseKickitoutActivity;
import de.elvevio.android.kickitout.LoginTokenProvider;
import de.elvevio.android.kickitout.R;
import de.elvevio.android.kickitout.Settings;
import de.elvevio.android.kickitout.adapter.IntValuesAdapter;
import de.elvevio.android.kickitout.adapter.ResourceStringsAdapter;
import de.elvevio.android.kickitout.game.BuddiesCache;
import de.elvevio.android.kickitout.game.CachedInventory;
import de.elvevio.android.kickitout.game.TeamsCache;
import de.elvevio.android.kickitout.game.TournamentState;
import de.elvevio.android.kickitout.model.InventoryEntity;
import de.elvevio.android.kickitout.model.Team;
import de.elvevio.android.kickitout.view.EmblemView;
import de.elvevio.android.kickitout.view.FBSpinner;
import de.elvevio.android.kickitout.webservice.TeamCsvWebservice;
import de.elvevio.android.tools.AnimatedButtonListener;
import de.elvevio.android.tools.DialogTools;
import de.elvevio.android.tools.GUITools;
import de.elvevio.android.transport.ConnectivityException;

import java.util.ArrayList;
import java.util.List;

public class OrganizeTournamentController extends BaseController implements View.OnClickListener{
	
	/**
	 * Delay between redraws of the invited list in the loop that fillInvitedBuddies keeps posting
	 * on handler.
	 */
	private static final int REFRESH_INVITED_SEC = 5;
	private FBSpinner spinnerMode;
	private FBSpinner spinnerSize;
	private FBSpinner spinnerType;
	private FBSpinner spinnerPayout;
	private Runnable onAddBuddies;
	private FBSpinner spinnerStartdelay;
	
	/**
	 * Ids of clan members added by addClanMembers; they follow the checked buddies both in the
	 * invited list and in the buddies= value sent on start.
	 */
	private List<Integer> invitedTeams=new ArrayList<Integer>();
	
	/**
	 * Each run redraws the list, and fillInvitedBuddies posts this runnable again, which keeps the
	 * loop going.
	 */
	private final Runnable refreshInvited=new Runnable() {
		@Override
		public void run() {
			fillInvitedBuddies();
		}
	};
	
	public OrganizeTournamentController(BaseKickitoutActivity activity, View root){
		super(activity,root);
	}
	/**
	 * Runs off the UI thread (onClick posts it via executeInBackground), so UI feedback goes back
	 * through runOnUiThread. Edit texts that do not hold integers show an error and re-enable the
	 * start button.
	 */
	private Runnable startTournament =new Runnable() {
		public void run() {
			int minWinnings, maxWinnings, minLevel, maxLevel;
			try {
				minWinnings=Integer.valueOf(readFromEditText(R.id.editTextMinWinnings));
				maxWinnings=Integer.valueOf(readFromEditText(R.id.editTextMaxWinnings));
				minLevel=Integer.valueOf(readFromEditText(R.id.editTextMinLevel));
				maxLevel=Integer.valueOf(readFromEditText(R.id.editTextMaxLevel));
			} catch (NumberFormatException e) {
				showErrorAndEnableStart();
				return;
			}
			// Maps the payout spinner's selected index to its int value from
			// Settings.TOURNAMENT_PAYOUTS.
			int wins = ((IntValuesAdapter)spinnerPayout.getAdapter()).getValue(spinnerPayout.getSelection());
			
			InventoryEntity tickets = CachedInventory.getInstance().findInventoryEntityByType("Tournament Ticket");
			// Without a ticket in the cached inventory, the runnable ends without sending
			// anything.
			if (tickets!=null){
				String dataString="";
				String buddyIds="";
				for (Integer id:BuddiesCache.getInstance().getCheckedBuddies()){
					// Adds a comma only once an id is already present, so checked buddies 12 and 7
					// plus clan member 30 give "12,7,30".
					if (!TextUtils.isEmpty(buddyIds)) buddyIds+=",";
					buddyIds+=Integer.toString(id);
				}
				for (Integer id:invitedTeams){
					if (!TextUtils.isEmpty(buddyIds)) buddyIds+=",";
					buddyIds+=Integer.toString(id);
				}

				CheckBox joinBox=(CheckBox) root.findViewById(R.id.checkBoxJoin); 
				if (joinBox.isChecked()){
					dataString +="self=1 ";
				}
				// The listeners set in updateUI uncheck the other box, so at most one tactical
				// value is normally sent.
				if (((CheckBox) root.findViewById(R.id.checkBoxTactical)).isChecked()){
					dataString +="tactical=1 ";					
				}
				if (((CheckBox) root.findViewById(R.id.checkBoxAntiTactical)).isChecked()){
					dataString +="tactical=-1 ";					
				}
				// Index 0 maps to ko and anything else to league, matching the adapter order set
				// in init.
				dataString +="mode="+( spinnerMode.getSelection()==0 ? "ko" : "league" )+" ";
				dataString +="type="+( spinnerType.getSelection()==0 ? "public" : "buddies" )+" ";
				// Sends the adapter's item for the chosen size, for example 16.
				dataString +="size="+( spinnerSize.getAdapter().getItem(spinnerSize.getSelection()) )+" ";
				if (!TextUtils.isEmpty(buddyIds)) dataString +="buddies="+buddyIds+" ";
				dataString +="qmin="+minLevel+" ";
				dataString +="qmax="+maxLevel+" ";
				dataString +="pmin="+minWinnings+" ";
				dataString +="pmax="+maxWinnings+" ";
				dataString +="payout="+wins+" ";
				dataString +="start="+( spinnerStartdelay.getAdapter().getItem(spinnerStartdelay.getSelection())  )+" ";
				// This last pair has no trailing space; a full string reads like "self=1 mode=ko
				// type=public size=8 qmin=0 qmax=199 pmin=0 pmax=1000000 payout=… start=5
				// email=0".
				dataString +="email="+( ((CheckBox)root.findViewById(R.id.checkBoxEmail)).isChecked() ? "1" : "0" );

				Log.d("KiO","organizing tournament with data string: "+dataString);
				activateInventoryEntity(tickets,0,true,dataString,joinBox.isChecked());
			}
		}
	};
	
	/**
	 * A result above zero counts as success. The activity may then rejoin, and the outcome depends
	 * on whether TournamentState now holds a current tournament. A result of zero or less shows
	 * the error dialog and re-enables start.
	 */
	private void activateInventoryEntity(InventoryEntity entity,int targetInventoryId, boolean immediate, 
			String dataString, boolean rejoin){
		int result = activity.activateInventoryEntity(entity,targetInventoryId,immediate,dataString);
		if (result>0) {
			if (rejoin) {
				activity.rejoinTournament();
			}
			if (TournamentState.getInstance().getCurrentTournament()!=null) {
				// Clears the checked buddies after a tournament exists, so the next organize
				// starts with none preselected.
				BuddiesCache.getInstance().getCheckedBuddies().clear();
				if (onFinish!=null) {
					runOnUiThread(onFinish);
				}
			}else{
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						DialogTools.showDialog(activity, R.string.organizeTournamentTooSlow, R.string.needMoreTickets);						
					}
				});
			}
		}else{
			showErrorAndEnableStart();
		}
	}

	/**
	 * Tells of the failed start on the UI thread and enables the start button for another try.
	 */
	private void showErrorAndEnableStart(){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				DialogTools.showDialog(activity, R.string.error, 0);
				root.findViewById(R.id.startButton).setEnabled(true);
			}
		});
	}
	
	/**
	 * Clears invitedTeams on the calling thread, then fetches the clan roster in the background.
	 * It adds every member except the player's own team and calls updateUI on the UI thread to
	 * redraw the list.
	 */
	private void addClanMembers(){
		invitedTeams.clear();
		// The clan abbreviation is read before the background work starts and is captured by the
		// runnable.
		final String clanAbbr = activity.getMyClan().getAbbreviation();

		activity.executeInBackground(new Runnable() {
			@Override
			public void run() {
				try {
					List<Team> clanMembers = TeamCsvWebservice.getInstance().getClanMembers(LoginTokenProvider.get(),clanAbbr);
					for (Team team:clanMembers) {
						// Skips the organizer's own team so it does not appear as an invitee.
						if (team.getId()!=activity.getTeam().getId()) {
							invitedTeams.add(team.getId());
						}
					}					
					activity.runOnUiThread(new Runnable() {
						public void run() {
							updateUI();
						}
					});
					
				} catch (ConnectivityException e) {
				}
			}
		});
	}

	private void setSizesDependingOnMode() {
		// Selection 0 (KO) offers sizes 4, 8, 16 and 32; selection 1 (league) offers 4, 6 and 8.
		if (spinnerMode.getSelection()==0){
			//KO
			spinnerSize.setAdapter(new IntValuesAdapter(activity,0).setValues(new int[]{4,8,16,32}));
		} else if (spinnerMode.getSelection()==1){
			//LEAGUE
			spinnerSize.setAdapter(new IntValuesAdapter(activity,0).setValues(new int[]{4,6,8}));
		}		
	}

	/**
	 * Computes the fee as payout / 0.6 / size, rounded. For example, a payout of 1200 with size 8
	 * gives 1200 / 0.6 = 2000, and 2000 / 8 = 250.
	 */
	private void showEntryfee(){
		float amount = ((IntValuesAdapter)spinnerPayout.getAdapter()).getValue(spinnerPayout.getSelection());
		@SuppressWarnings("unused")
		int amountWinner = Math.round(amount * 0.33f);
		int amountEach = Math.round(amount / 0.6f /Integer.valueOf((String)spinnerSize.getAdapter().getItem(spinnerSize.getSelection())));
		fillTextView(R.id.textViewTournamentEntryFee, GUITools.formatPrice(amountEach));
	}

	/**
	 * Selection 1 (buddies) shows the buddy code field and hides the SAS key text; selection 0
	 * (open) does the reverse.
	 */
	private void showViewsDependingOnType() {
		//BUDDIES
		if (spinnerType.getSelection()==1){
			vanishView(R.id.textViewAddBuddySasKey);			
			showView(R.id.editTextBuddyCode);			
		}
		//OPEN
		else if (spinnerType.getSelection()==0){
			showView(R.id.textViewAddBuddySasKey);
			vanishView(R.id.editTextBuddyCode);			
		}
	}

	
	/**
	 * Inflates one row showing the team name, an empty coach name, the place number and the
	 * emblem. It returns count + 1 so callers can chain places 1, 2, 3.
	 */
	public int addEntryToList(ViewGroup list, int count, Team opp){
		boolean hidden="?".equals(opp.getName());
		
		View rl=activity.getLayoutInflater().inflate(R.layout.oppsplayerline_live, null);
		((TextView) rl.findViewById(R.id.textViewTeamName)).setText(opp.getName());
		((TextView) rl.findViewById(R.id.textViewCoachName)).setText("");
		((TextView) rl.findViewById(R.id.textViewPlace)).setText(Integer.toString(count));
		EmblemView emblemView=(EmblemView) rl.findViewById(R.id.emblemView);
		activity.initEmblemWithTeam(opp, emblemView, false);
		GUITools.setTypefaceByTag(rl);
		list.addView(rl);
		count++;
		return count;
	}

	
	/**
	 * Gives the number of buddy slots: the selected size, minus one if the organizer joins. For
	 * example, size 8 with join checked gives 7.
	 */
	public int calcMaxAddBuddies(){
		int fac=Integer.valueOf((String)spinnerSize.getAdapter().getItem(spinnerSize.getSelection()));
		if (((CheckBox)root.findViewById(R.id.checkBoxJoin)).isChecked()) fac--;
		return fac;
	}
	
	
	public void fillInvitedBuddies(){
		ViewGroup list = (ViewGroup) root.findViewById(R.id.invitedBuddiesLayout);
		// With no list layout the method returns before rescheduling, so the refresh loop stops.
		if (list==null) return;
		list.removeAllViews();
		int count=1;
		// Checked buddies are listed first and clan invitees after them, numbered on from 1 across
		// both.
		for (Integer id:BuddiesCache.getInstance().getCheckedBuddies()){
			count=addEntryToList(list,count,TeamsCache.getInstance().getTeam(id));
		}
		for (Integer id:invitedTeams){
			count=addEntryToList(list,count,TeamsCache.getInstance().getTeam(id));
		}
		// Reschedules itself every REFRESH_INVITED_SEC seconds; a pending refresh is replaced, so
		// only one such loop runs.
		handler.removeCallbacks(refreshInvited);
		handler.postDelayed(refreshInvited, REFRESH_INVITED_SEC*1000L);
	}

	
	public void init(){
		spinnerMode=(FBSpinner) root.findViewById(R.id.spinnerMode);
		spinnerMode.setAdapter(new ResourceStringsAdapter(activity, 0).setStringIds(new int[]{R.string.TournamentModeKO,R.string.TournamentModeLeague}));
		// The start delay spinner gets no listener because its value is only read when the
		// tournament starts.
		spinnerMode.setOnSpinListener(this);
		spinnerSize=(FBSpinner) root.findViewById(R.id.spinnerSize);
		spinnerSize.setOnSpinListener(this);
		// Size adapter must be set before showEntryfee, which divides by the selected size. It is
		// built here, once, so UI updates keep the chosen size.
		setSizesDependingOnMode();
		spinnerType=(FBSpinner) root.findViewById(R.id.spinnerType);
		spinnerType.setAdapter( new ResourceStringsAdapter(activity,0).setStringIds(new int[]{R.string.TournamentTypeOpen,R.string.TournamentTypeBuddies}));
		spinnerType.setOnSpinListener(this);
		spinnerPayout=(FBSpinner) root.findViewById(R.id.spinnerPayout);
		spinnerPayout.setAdapter(new IntValuesAdapter(activity, 0).setValues(Settings.TOURNAMENT_PAYOUTS));
		spinnerPayout.setOnSpinListener(this);
		spinnerStartdelay=(FBSpinner) root.findViewById(R.id.spinnerStartdelay);
		spinnerStartdelay.setAdapter(new IntValuesAdapter(activity, 0).setValues(new int[]{5,10,15,20,30,60,120}));
		// Default ranges are winnings 0 to 1000000 and level 0 to 199.
		fillEditText(R.id.editTextMinWinnings,"0");
		fillEditText(R.id.editTextMaxWinnings,"1000000");
		fillEditText(R.id.editTextMinLevel,"0");
		fillEditText(R.id.editTextMaxLevel,"199");
	}

	/**
	 * Spinners are matched by identity and buttons by id. The checks are separate ifs, so every
	 * matching branch runs.
	 */
	@Override
	public void onClick(View view) {
		if (view==spinnerType){
			showViewsDependingOnType();
		}
		if (view==spinnerPayout){
			showEntryfee();
		}
		if (view==spinnerMode){
			// Sizes are rebuilt before the fee is recomputed, because the fee divides by the
			// selected size.
			setSizesDependingOnMode();
			showEntryfee();
		}
		if (view==spinnerSize){
			showEntryfee();
		}

		if (view.getId()==R.id.startButton){
			// Disabled before the background start so a second tap cannot submit again; only
			// showErrorAndEnableStart turns it back on.
			view.setEnabled(false);
			executeInBackground(startTournament);
		}
		
		if (view.getId()==R.id.inviteBuddiesButton){
			// Caps how many buddies can be checked before the picker opens. setOnAddBuddies must
			// have been called first.
			BuddiesCache.getInstance().setMaxCheckCount(calcMaxAddBuddies());
			onAddBuddies.run();
		}

		if (view.getId()==R.id.buttonInviteClan){
			addClanMembers();
		}

		
	}

	public void setOnAddBuddies(Runnable onAddBuddies) {
		this.onAddBuddies = onAddBuddies;
	}

	@Override
	public void update(){
		super.update();
	}

	@Override
	public void updateUI() {

		showViewsDependingOnType();

		showEntryfee();
		
		// AnimatedButtonListener is given this controller, so button clicks end up in onClick
		// above.
		root.findViewById(R.id.startButton).setOnClickListener(new AnimatedButtonListener(activity,this));
		root.findViewById(R.id.inviteBuddiesButton).setOnClickListener(new AnimatedButtonListener(activity,this));
		
		// The clan invite button shows only when the player's team has a clan.
		root.findViewById(R.id.buttonInviteClan).setVisibility( TextUtils.isEmpty(activity.getTeam().getClan()) ? View.GONE : View.VISIBLE );
		root.findViewById(R.id.buttonInviteClan).setOnClickListener(new AnimatedButtonListener(activity, this));

		
		// Checking anti-tactical unchecks tactical, and the listener below does the reverse,
		// keeping the two options exclusive.
		root.findViewById(R.id.checkBoxAntiTactical).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				if (((CheckBox)view).isChecked()){
					((CheckBox)root.findViewById(R.id.checkBoxTactical)).setChecked(false);					
				}				
			}
			
		});

		root.findViewById(R.id.checkBoxTactical).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				if (((CheckBox)view).isChecked()){
					((CheckBox)root.findViewById(R.id.checkBoxAntiTactical)).setChecked(false);					
				}				
			}
			
		});

		// Redraws the invited list and also restarts its periodic refresh.
		fillInvitedBuddies();

		super.updateUI();
	}

}
