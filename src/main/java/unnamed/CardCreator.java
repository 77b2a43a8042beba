package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralnenor.models.Card;

/**
 * Rebuilds a Card from a Parcel written by Card.writeToParcel.
 */
public class CardCreator implements Parcelable.Creator<Card> {
   @Override
   public Card createFromParcel(Parcel in) {
      // Card's Parcel constructor must read the fields in the order writeToParcel wrote them, or
      // the values shift.
      return new Card(in);
   }

   @Override
   public Card[] newArray(int size) {
      // The slots start null, as newArray is expected to return them.
      return new Card[size];
   }
}
