/*
 * Keeps vouchers in a static in-memory list without using the database. addVouchers replaces the
 * list with the given vouchers in order, and addVoucherToDatabase appends one voucher. getVoucher
 * finds a voucher by id and removeVoucher drops one by position. Nothing here is synchronized.
 */
package mz.co.bci.db;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import mz.co.bci.jsonparser.Objects.Voucher;

public class VouchersData {
	
	private final static String TAG = "VouchersData";
	
	private static List<Voucher> vouchersFromEntity = new ArrayList<Voucher>();

	public static void addVouchers(List<Voucher> vouchers) {
		Log.d(TAG, "addVouchers vouchers size: " + vouchers.size());
		refreshVouchersTable();

		for (Voucher voucher : vouchers) {
			addVoucherToDatabase(voucher);
		}

	}
	
	/**
	 * Assigns a new list, so a list returned earlier by getAllVouchers keeps its old contents.
	 */
	private static void refreshVouchersTable() {
		vouchersFromEntity = new ArrayList<Voucher>();
	}
	
	public static void addVoucherToDatabase(Voucher voucher) {
		
		vouchersFromEntity.add(voucher);
	}
	
	public static List<Voucher> getAllVouchers() {

		Log.d(TAG, "getAllEntityVouchers vouchers size: " + vouchersFromEntity.size());
		
		return vouchersFromEntity;
	}
	
	/**
	 * Matches with indexOf against a probe that carries only voucherId, relying on Voucher.equals.
	 * Returns null when no voucher is equal.
	 */
	public static Voucher getVoucher(long voucherId) {
		
		Voucher voucher = new Voucher();
		voucher.setVoucherId(voucherId);
		
		int index = vouchersFromEntity.indexOf(voucher);
		
		if (index < 0) {
			return null;
		} 
		
		return vouchersFromEntity.get(index);
	}
	
	/**
	 * Removes by position because the argument is an int, so the List.remove(int) overload is
	 * used. index must be in 0..size-1, or an IndexOutOfBoundsException is thrown.
	 */
	public static void removeVoucher(int index) {
		Log.d(TAG, "getAllEntityVouchers vouchers size: " + vouchersFromEntity.size());
		vouchersFromEntity.remove(index);
	}

}
