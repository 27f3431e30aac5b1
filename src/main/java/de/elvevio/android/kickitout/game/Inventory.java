/*
 * Answers questions about the user's assets by scanning the protected inventory list, which
 * subclasses fill. Lookups match on physical entity type, subtype, name or id and return the first
 * hit, or null when nothing matches. The calc methods sum opt fields, or upkeep times count, over
 * matching entries, and the has methods turn lookups into booleans. Stadium getters read opt1 to
 * opt4 from findStadium, which falls back to a built-in default stadium when none is owned. No
 * method here changes the list.
 */
package de.elvevio.android.kickitout.game;

import android.text.TextUtils;

import de.elvevio.android.kickitout.model.InventoryEntity;
import de.elvevio.android.kickitout.model.MapStoredEntity;
import de.elvevio.android.kickitout.model.Stadium;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/** 
 * Repository of user's assets 
 * @See CachedInventory
 */
public abstract class Inventory {
	
	/**
	 * Returns a fixed cost for the contract name, compared case-insensitively. The squad-size flag
	 * overrides the name and yields 14, and unknown names yield 0; for example "Gold" gives 14.
	 */
	public static int calcRookieContractUpgradeCost(String contractName,boolean displayWrongSquadSizeMessage) {
		if (displayWrongSquadSizeMessage) return 14;// KICKER->SILVER upgrade
		if ("silver".equalsIgnoreCase(contractName)) return 7;
		if ("silver_specialist".equalsIgnoreCase(contractName)) return 7;
		if ("gold".equalsIgnoreCase(contractName)) return 14;
		if ("gold_specialist".equalsIgnoreCase(contractName)) return 14;
		if ("platinum_specialist".equalsIgnoreCase(contractName)) return 58;
		return 0;
	}
	
	/**
	 * Adds opt1 of every Mascot and every activated Coach Pullover, so two mascots with opt1 3 and
	 * 2 give 5. An opt1 that is not an integer throws NumberFormatException.
	 */
	public int calcMascotBonus() {
		int bonus=0;
		for (InventoryEntity e : inventory) {
			if ("Mascot".equals(e.getPhysicalEntityType()))
				bonus+=Integer.parseInt(e.get("opt1"));
			if ("Coach Pullover activated".equals(e.getPhysicalEntityType()))
				bonus+=Integer.parseInt(e.get("opt1"));
		}
		return bonus;
	}

	/**
	 * Sums opt1 over Campaign entries. The type is compared by calling equals on it, so an entry
	 * with a null type throws here.
	 */
	public long calcTotalCampaignIncome() {
		int sum = 0;
		for (InventoryEntity e:inventory) {
			if (e.getPhysicalEntityType().equals("Campaign"))
				sum += e.getOpt1();
		}
		return sum;
	}

	/**
	 * Salary is taken from opt3 of each Player Contract.
	 */
	public long calcTotalSalary() {
		int sum = 0;
		for (InventoryEntity e:inventory) {
			if (e.getPhysicalEntityType().equals("Player Contract"))
				sum += e.getOpt3();
		}
		return sum;
	}

	/**
	 * Every entry counts as per-unit upkeep times count; upkeep 5 with count 3 adds 15.
	 */
	public long calcTotalUpkeep() {
		int sum = 0;
		for (InventoryEntity e:inventory) {
			sum += e.getInt("upkeep")*e.getCount();
		}
		return sum;
	}
	
	/**
	 * Same sum as calcTotalUpkeep, restricted to entries the accepter accepts.
	 */
	public long calcUpkeep(AcceptedInventoryEntity accepter) {
		int sum = 0;
		for (InventoryEntity e:inventory) {
			if (accepter.accepts(e))
				sum += e.getInt("upkeep")*e.getCount();
		}
		return sum;
	}
	
	public boolean contains(int id) {
		for (InventoryEntity e:inventory) {
			if (e.getId()==id) return true;
		}
		return false;
	}

	/**
	 * Adds counts rather than entries, so one entry with count 4 yields 4.
	 */
	public int countInventoryEntityByType(String type) {
		int sum=0;
		for (InventoryEntity e:inventory) {
			if (type.equals(e.getPhysicalEntityType()))
				sum+= e.getCount();
		}
		return sum;
	}

	/**
	 * A site matches when its name starts with the stadium name lowercased, with spaces turned
	 * into underscores; "Big Arena" matches names beginning "big_arena".
	 */
	public InventoryEntity findBuildingSiteFor(String stadiumName) {
		for (InventoryEntity e : inventory) {
			if (!"Building Site".equals(e.getPhysicalEntityType())) continue;
			if (e.getName().startsWith(stadiumName.toLowerCase().replace(' ', '_')))  {
				return e;
			}
		}
		return null;
	}

	public InventoryEntity findById(int id) {
		for (InventoryEntity item : inventory)
			if (item.getId()==id)
				return item;
		return null;
	}

	/**
	 * The contract is linked to the player through opt1.
	 */
	public InventoryEntity findContractForPlayer(int playerId) {
		for (InventoryEntity item : inventory)
			if ("Player Contract".equals(item.getPhysicalEntityType())) {
				if (item.getOpt1()==playerId)
					return item;
			}
		return null;
	}

	public InventoryEntity findInventoryEntityByType(String type) {
		for (InventoryEntity e:inventory) {
			if (type.equals(e.getPhysicalEntityType()))
				return e;
		}
		return null;
	}

	/**
	 * TextUtils.equals treats two nulls as equal, so a null subType matches only entries whose
	 * subtype is null.
	 */
	public InventoryEntity findInventoryEntityByType(String entityType, String subType) {
		for (InventoryEntity e:inventory) {
			if (entityType.equals(e.getPhysicalEntityType())) {
				if (TextUtils.equals(subType, e.getSubtype())) {
					return e;
				}
			}
		}
		return null;
	}

	public InventoryEntity findOffice() {
		return findInventoryEntityByType("Office");
	}

	/**
	 * Picks uniformly among all mascots using a new Random each call, and returns null when there
	 * are none.
	 */
	public InventoryEntity findRandomMascot() {
		List<InventoryEntity> mascots = new ArrayList<InventoryEntity>();
		for (InventoryEntity e : inventory) {
			if (!"Mascot".equals(e.getPhysicalEntityType())) continue;
			mascots.add(e);
		}
		if (!mascots.isEmpty()) {
			return mascots.get(new Random().nextInt(mascots.size()));
		} else return null;
	}
	
	/**
	 * Without a Stadium entry, a default is built from a map: id 0, 0 seats in opt1, 1000 stands
	 * in opt2 and subtype 1. A new Stadium object is created on every call in both branches.
	 */
	public Stadium findStadium() {
		InventoryEntity stadium = findInventoryEntityByType("Stadium");
		if (stadium!=null) return new Stadium(stadium.getMapCopy());
		else {
			Map<String, String> stadiumData = new HashMap<String, String>();
			stadiumData.put("id","0");
			stadiumData.put("pet","Stadium");
			stadiumData.put("name","Aschenplatz");
			stadiumData.put("opt1", "0");
			stadiumData.put("opt2", "1000");
			// seating price
			stadiumData.put("opt3", "0");
			// standing price
			stadiumData.put("opt4", "1");
			stadiumData.put("subtype", "1");
			return new Stadium(stadiumData);
		}
	}

	/**
	 * Any building site whose name starts with "stadium_" counts, whatever the stadium's name.
	 */
	public InventoryEntity findStadiumBuildingSite() {
		for (InventoryEntity e : inventory) {
			if (!"Building Site".equals(e.getPhysicalEntityType())) continue;
			if (e.getName().startsWith("stadium_"))  {
				return e;
			}
		}
		return null;
	}

	/**
	 * Seat decay is read from the stadium's buildingtime field and stand decay from its workers
	 * field.
	 */
	public int findStadiumDecaySeats() {
		return findStadium().getInt("buildingtime");
		
	}
	public int findStadiumDecayStands() {
		return findStadium().getInt("workers");
	}

	public List<InventoryEntity> getInventory() { return inventory; }

	public InventoryEntity getInventoryEntityById(long inventoryEntityId) {
		for (InventoryEntity e:inventory) {
			if (e.getId()==inventoryEntityId) return e;
		}
		return null;
	}

	/**
	 * Seats, stands, seat price and stand price come from opt1 to opt4, parsed on every call.
	 */
	public int getStadiumSeats() {
		MapStoredEntity stadium = findStadium();
		if (stadium==null) return 0;
		return Integer.parseInt(stadium.get("opt1"));
	}
	
	public int getStadiumStands() {
		MapStoredEntity stadium = findStadium();
		if (stadium==null) return 0;
		return Integer.parseInt(stadium.get("opt2"));
	}
	
	public int getTicketPriceSeat() {
		MapStoredEntity stadium = findStadium();
		if (stadium==null) return 0;
		return Integer.parseInt(stadium.get("opt3"));
	}
	
	public int getTicketPriceStand() {
		MapStoredEntity stadium = findStadium();
		if (stadium==null) return 0;
		return Integer.parseInt(stadium.get("opt4"));
	}

	public boolean hasActivePullover() {
		return null!=findInventoryEntityByType("Coach Pullover activated");
	}

	public boolean hasArchivist() {
		return null!=findInventoryEntityByType("Archivist");
	}

	public boolean hasAssistantCoach() {
		return null!=findInventoryEntityByType("Assistant Coach");
	}

	public boolean hasCoach() {
		return null!=findInventoryEntityByType("Coach");
	}

	public boolean hasDebt() {
		return null!=findInventoryEntityByType("Debt");
	}

	/**
	 * Case-sensitive substring match on the entity name.
	 */
	public boolean hasInventoryItemWithNameContaining(String string) {
		for (InventoryEntity e : inventory) {
			if (e.getName().contains(string))
				return true;
		}
		return false;
	}

	public boolean hasKraken() {
		for (InventoryEntity e : inventory) {
			if (e.getName().contains("Oktopus"))
				return true;
		}
		return false;
	}

	/**
	 * A license counts only if all of these hold: its type is League License, opt4 is 0 or equals
	 * ownerId, the opt2 expiry in epoch ms is in the future, its name is "*" or stadiumName, and
	 * opt3 equals minQ exactly.
	 */
	public boolean hasLeagueLicense(int minQ, String stadiumName,String ownerId) {
		for (InventoryEntity e : inventory) {
			if (!"League License".equals(e.getPhysicalEntityType())) continue;
			int requiredQ = Integer.parseInt(e.get("opt3"));
			int stadiumId = Integer.parseInt(e.get("opt4"));
			if (stadiumId!=0 && !ownerId.equals(e.get("opt4"))) continue;
			long expiry = Long.parseLong(e.get("opt2"));
			if (new Date(expiry).before(new Date())) continue; // expired
			if (!"*".equals(e.getName()) && !stadiumName.equals(e.getName())) continue;
			if (requiredQ!=minQ) continue;
			return true;
		}
		return false;
	}

	public boolean hasScout() {
		return findInventoryEntityByType("Scout")!=null;
	}

	/**
	 * A pass matches the tournament through opt1 and stays valid while its opt2 time in epoch ms
	 * is after now.
	 */
	public boolean hasTournamentPass(String tournamentId) {
		for (InventoryEntity e:inventory) {
			if (e.getPhysicalEntityType().equals("Tournament Access Pass") && tournamentId.equals(e.get("opt1"))) {
				if (new Date(Long.parseLong(e.get("opt2"))).after(new Date()))
					return true;
			}
		}
		return false;
	}

	public boolean hasTrainingCenter() {
		return null!=findInventoryEntityByType("Training Center");
	}

	public boolean hasTrainingField() {
		return null!=findInventoryEntityByType("Training Field");
	}

	/**
	 * Either a training center or a training field is enough.
	 */
	public boolean hasTrainingRequirements() {
		if (hasTrainingCenter()) return true;
		if (hasTrainingField()) return true;
		return false;
	}

	/**
	 * Every query here scans this list. getInventory returns this same reference, so any edit made
	 * through it affects every later query.
	 */
	protected List<InventoryEntity> inventory=new ArrayList<InventoryEntity>();

	/**
	 * Filter passed to calcUpkeep.
	 */
	public interface AcceptedInventoryEntity {
		public boolean accepts(InventoryEntity entity);
	}
}
