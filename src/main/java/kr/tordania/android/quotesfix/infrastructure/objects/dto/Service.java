/*
 * A service with its own id, the id of its type and a nested ServiceType, plus a name and a
 * description. ServiceTypeId and ServiceType.Id come from separate keys and are not compared here.
 * toString nests the ServiceType's output.
 */
package kr.tordania.android.quotesfix.infrastructure.objects.dto;

import com.google.gson.annotations.SerializedName;

public class Service {
  @SerializedName("service_id") public long Id;
  @SerializedName("service_type_id") public long ServiceTypeId;
  @SerializedName("name") public String Name;
  @SerializedName("main_desc") public String MainDesc;
  @SerializedName("service_type") public ServiceType ServiceType;

  @Override public String toString() {
    return "Service{"
        + "Id="
        + Id
        + ", ServiceTypeId="
        + ServiceTypeId
        + ", Name='"
        + Name
        + '\''
        + ", MainDesc='"
        + MainDesc
        + '\''
        + ", ServiceType="
        + ServiceType
        + '}';
  }
}
