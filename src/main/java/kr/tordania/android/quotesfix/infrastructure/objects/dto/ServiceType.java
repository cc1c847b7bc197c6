/*
 * A service type's id, name and description, read from the keys service_type_id, name and
 * main_desc. toString quotes both strings.
 */
package kr.tordania.android.quotesfix.infrastructure.objects.dto;

import com.google.gson.annotations.SerializedName;

public class ServiceType {
  @SerializedName("service_type_id") public long Id;
  @SerializedName("name") public String Name;
  @SerializedName("main_desc") public String MainDesc;

  @Override public String toString() {
    return "ServiceType{" + "Id=" + Id + ", Name='" + Name + '\'' + ", MainDesc='" + MainDesc + '\'' + '}';
  }
}
