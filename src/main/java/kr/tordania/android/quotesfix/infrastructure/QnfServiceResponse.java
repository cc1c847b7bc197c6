/*
 * Shared error envelope that every QnfApi response type extends; Gson fills it from the JSON key
 * "error".
 */
package kr.tordania.android.quotesfix.infrastructure;

import com.google.gson.annotations.SerializedName;

/**
 * Base of every QnfApi response. error is null on success and holds the server's error otherwise.
 */
public class QnfServiceResponse {
    @SerializedName("error")
    public QnfApi.QnfError error;
}
