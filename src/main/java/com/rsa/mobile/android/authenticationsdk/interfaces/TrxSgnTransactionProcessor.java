/*
 * Declares how a Transaction is processed in offline and online form, each method taking the
 * Android context and an OuterConfiguration. The offline methods return an
 * OfflineTransactionProcessResponse and the online ones a SignedTransaction. Each form has a plain
 * method and an Internal variant. The online Internal variant also takes an extra string value
 * alongside the two boolean options.
 */
package com.rsa.mobile.android.authenticationsdk.interfaces;

import android.content.Context;

import com.rsa.mobile.android.authenticationsdk.configuration.OuterConfiguration;
import com.rsa.mobile.android.authenticationsdk.trxsgn.OfflineTransactionProcessResponse;
import com.rsa.mobile.android.authenticationsdk.trxsgn.SignedTransaction;
import com.rsa.mobile.android.authenticationsdk.trxsgn.Transaction;

public abstract interface TrxSgnTransactionProcessor
{
  public abstract OfflineTransactionProcessResponse processOfflineTransaction(Transaction transaction, Context context, OuterConfiguration configuration);

  public abstract OfflineTransactionProcessResponse processOfflineTransactionInternal(Transaction transaction, Context context, OuterConfiguration configuration);

  public abstract SignedTransaction processOnlineTransaction(Transaction transaction, boolean firstOption, boolean secondOption, Context context, OuterConfiguration configuration);

  public abstract SignedTransaction processOnlineTransactionInternal(Transaction transaction, boolean firstOption, boolean secondOption, String value, Context context, OuterConfiguration configuration);
}
