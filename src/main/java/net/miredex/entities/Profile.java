/*
 * Holds one shopper profile (contact details, login, dietary-preference levels, e-mail flags and
 * named settings) and exchanges it with the profile service. Every network method reuses the
 * single RequestObject from getRequestData, clears its params, sets the cache flag, adds a
 * profileid param and calls Network.getData with this object. An encrypted reply is decrypted with
 * ConsumerGuid, or with Constants.DefaultKey for the anonymous request, and then parsed through
 * populate into a new Profile. For saving, toString builds JSON text that getSaveParameter
 * encrypts. signIn and signOut store the profile under CACHE_KEY and pass it to
 * Constants.setProfile.
 */
package net.miredex.entities;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import net.miredex.data.IJSONBindable;
import net.miredex.security.Cryptography;
import net.miredex.utilities.Constants;
import net.miredex.utilities.Network;
import net.miredex.utilities.NetworkException;
import net.miredex.utilities.Utilities;

import org.apache.http.HttpStatus;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Extends NetworkBase, from which the requestData and requestMethod fields used below are
 * inherited. The public fields use the same names as the JSON keys that populate reads and
 * toString writes, and each also has a getter/setter pair.
 */
public class Profile extends NetworkBase implements IJSONBindable {
  /**
   * One key per chain, built once at class load: "profile_" followed by Constants.ChainID, so a
   * ChainID of 12 gives "profile_12". cache() and the credential getProfile write under it
   * directly, while getKey hands it out only while the cache flag is true.
   */
  private static String CACHE_KEY = new StringBuilder().append("profile_")
      .append(Integer.toString(Constants.ChainID)).toString();
  /**
   * Each network method sets this before calling Network.getData, so getKey answers according to
   * the current call. Only getProfile(Context) sets it to true before the request; saveProfile
   * sets it back to true only after a successful reply.
   */
  public boolean cache = true;
  /**
   * Set by signIn and signOut, copied by the copy constructor, read by populate and written by
   * toString, but left out of equals and hashCode.
   */
  public boolean signedIn = false;
  /**
   * Starts at HttpStatus.SC_OK (200) and changes only when a failed save records the exception's
   * status code; nothing resets it afterwards.
   */
  private int statusCode = HttpStatus.SC_OK;
  /**
   * Holds text decrypted from a failed request's error data, and is appended to toString when it
   * is not null.
   */
  private String message;
  public int ProfileID;
  public String ConsumerGuid;
  public String FirstName;
  public String LastName;
  public String PrimaryAddress;
  public String SecondaryAddress;
  public String City;
  public String PostalCode;
  public String State;
  public String Phone;
  public String Email;
  public String UserName;
  public String Password;
  public String ExternalID;
  public int PrimaryStoreID;
  public String FoodExclusions;
  /**
   * Stays null until populate or setSettingValue creates the list; entries are looked up by name
   * without regard to case.
   */
  public List<Setting> Settings;
  /**
   * Vegetarian through Sodium are also reachable by the numeric IDs 3 to 14 through
   * getDietaryPreferenceLevel and setDietaryPreferenceLevel.
   */
  public int Vegetarian;
  public int Vegan;
  public int Kosher;
  public int Calories;
  public int Carbohydrate;
  public int TotalFat;
  public int SaturatedFat;
  public int Cholesterol;
  public int Calcium;
  public int Iron;
  public int DietaryFiber;
  public int Sodium;
  public boolean DailyEmail;
  public boolean MonthlyEmail;

  /**
   * Starting ConsumerGuid at DefaultKey gives getAccessParameter and getSaveParameter a non-null
   * key before any server profile has been loaded.
   */
  public Profile() {
    super();
    ConsumerGuid = Constants.DefaultKey;
  }

  /**
   * Copies every data field and signedIn, but not cache, message or statusCode, so the copy starts
   * with cache true and status SC_OK. A null source leaves every field at its default, including a
   * null ConsumerGuid, because this constructor does not set DefaultKey.
   */
  public Profile(final Profile source) {
    if (source != null) {
      ProfileID = source.ProfileID;
      ConsumerGuid = source.ConsumerGuid;
      FirstName = source.FirstName;
      LastName = source.LastName;
      PrimaryAddress = source.PrimaryAddress;
      SecondaryAddress = source.SecondaryAddress;
      City = source.City;
      PostalCode = source.PostalCode;
      State = source.State;
      Phone = source.Phone;
      Email = source.Email;
      UserName = source.UserName;
      Password = source.Password;
      ExternalID = source.ExternalID;
      PrimaryStoreID = source.PrimaryStoreID;
      FoodExclusions = source.FoodExclusions;
      Vegetarian = source.Vegetarian;
      Vegan = source.Vegan;
      Kosher = source.Kosher;
      Calories = source.Calories;
      Carbohydrate = source.Carbohydrate;
      TotalFat = source.TotalFat;
      SaturatedFat = source.SaturatedFat;
      Cholesterol = source.Cholesterol;
      Calcium = source.Calcium;
      Iron = source.Iron;
      DietaryFiber = source.DietaryFiber;
      Sodium = source.Sodium;
      DailyEmail = source.DailyEmail;
      MonthlyEmail = source.MonthlyEmail;
      signedIn = source.signedIn;

      // Settings are re-added through setSettingValue, so the copy gets its own list and new
      // Setting objects. Source entries whose names differ only in case merge into one entry that
      // keeps the later value, and entries with a null or empty name are dropped.
      if (source.Settings != null) {
        // add settings
        for (final Setting s : source.Settings) {
          setSettingValue(s.Name, s.Value);
        }
      }
    }
  }

  /**
   * A null source leaves every field at its default, ConsumerGuid included, because populate does
   * nothing with null.
   */
  public Profile(final JSONObject source) {
    super();

    populate(source);
  }

  /**
   * Uses the same fields as equals. Each boolean adds 1231 or 1237, and a null string adds 0.
   * Because "".hashCode() is also 0, a null Email and an empty Email hash alike, which matches
   * equals treating them as equal.
   */
  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + Calcium;
    result = prime * result + Calories;
    result = prime * result + Carbohydrate;
    result = prime * result + Cholesterol;
    result = prime * result + (City == null ? 0 : City.hashCode());
    result =
        prime * result + (ConsumerGuid == null ? 0 : ConsumerGuid.hashCode());
    result = prime * result + (DailyEmail ? 1231 : 1237);
    result = prime * result + DietaryFiber;
    result = prime * result + (Email == null ? 0 : Email.hashCode());
    result = prime * result + (ExternalID == null ? 0 : ExternalID.hashCode());
    result = prime * result + (FirstName == null ? 0 : FirstName.hashCode());
    result =
        prime * result + (FoodExclusions == null ? 0 : FoodExclusions.hashCode());
    result = prime * result + Iron;
    result = prime * result + Kosher;
    result = prime * result + (LastName == null ? 0 : LastName.hashCode());
    result = prime * result + (MonthlyEmail ? 1231 : 1237);
    result = prime * result + (Password == null ? 0 : Password.hashCode());
    result = prime * result + (Phone == null ? 0 : Phone.hashCode());
    result = prime * result + (PostalCode == null ? 0 : PostalCode.hashCode());
    result =
        prime * result + (PrimaryAddress == null ? 0 : PrimaryAddress.hashCode());
    result = prime * result + PrimaryStoreID;
    result = prime * result + ProfileID;
    result = prime * result + SaturatedFat;
    result =
        prime * result + (SecondaryAddress == null ? 0 : SecondaryAddress.hashCode());
    // order-free sum of the values, as equals compares settings by name
    int settingsHash = 0;
    // Names are left out of the sum, so names that differ only in case cannot change the hash, and
    // a setting whose value is null adds 0, just as an absent one does.
    if (Settings != null) {
      for (final Setting s : Settings) {
        settingsHash += s.Value == null ? 0 : s.Value.hashCode();
      }
    }
    result = prime * result + settingsHash;
    result = prime * result + Sodium;
    result = prime * result + (State == null ? 0 : State.hashCode());
    result = prime * result + TotalFat;
    result = prime * result + (UserName == null ? 0 : UserName.hashCode());
    result = prime * result + Vegan;
    result = prime * result + Vegetarian;
    return result;
  }

  /**
   * Needs the exact same runtime class, so an instance of a subclass never equals a Profile. All
   * public data fields are compared, while signedIn, cache, message and statusCode are ignored.
   */
  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    if (getClass() != obj.getClass()) {
      return false;
    }
    final Profile other = (Profile) obj;
    if (Calcium != other.Calcium) {
      return false;
    }
    if (Calories != other.Calories) {
      return false;
    }
    if (Carbohydrate != other.Carbohydrate) {
      return false;
    }
    if (Cholesterol != other.Cholesterol) {
      return false;
    }
    if (City == null) {
      if (other.City != null) {
        return false;
      }
    }
    else if (!City.equals(other.City)) {
      return false;
    }
    if (ConsumerGuid == null) {
      if (other.ConsumerGuid != null) {
        return false;
      }
    }
    else if (!ConsumerGuid.equals(other.ConsumerGuid)) {
      return false;
    }
    if (DailyEmail != other.DailyEmail) {
      return false;
    }
    if (DietaryFiber != other.DietaryFiber) {
      return false;
    }
    // Null and empty Email count as equal both ways. When this Email is null, the other side only
    // has to pass Utilities.isNullOrEmpty. When the other's Email is null, it is compared as the
    // empty string.
    if (Email == null) {
      if (!Utilities.isNullOrEmpty(other.Email)) {
        return false;
      }
    }
    else if (!Email.equals(other.Email == null ? "" : other.Email)) {
      return false;
    }
    if (ExternalID == null) {
      if (other.ExternalID != null) {
        return false;
      }
    }
    else if (!ExternalID.equals(other.ExternalID)) {
      return false;
    }
    if (FirstName == null) {
      if (other.FirstName != null) {
        return false;
      }
    }
    else if (!FirstName.equals(other.FirstName)) {
      return false;
    }
    if (FoodExclusions == null) {
      if (other.FoodExclusions != null) {
        return false;
      }
    }
    else if (!FoodExclusions.equals(other.FoodExclusions)) {
      return false;
    }
    if (Iron != other.Iron) {
      return false;
    }
    if (Kosher != other.Kosher) {
      return false;
    }
    if (LastName == null) {
      if (other.LastName != null) {
        return false;
      }
    }
    else if (!LastName.equals(other.LastName)) {
      return false;
    }
    if (MonthlyEmail != other.MonthlyEmail) {
      return false;
    }
    if (Password == null) {
      if (other.Password != null) {
        return false;
      }
    }
    else if (!Password.equals(other.Password)) {
      return false;
    }
    if (Phone == null) {
      if (other.Phone != null) {
        return false;
      }
    }
    else if (!Phone.equals(other.Phone)) {
      return false;
    }
    if (PostalCode == null) {
      if (other.PostalCode != null) {
        return false;
      }
    }
    else if (!PostalCode.equals(other.PostalCode)) {
      return false;
    }
    if (PrimaryAddress == null) {
      if (other.PrimaryAddress != null) {
        return false;
      }
    }
    else if (!PrimaryAddress.equals(other.PrimaryAddress)) {
      return false;
    }
    if (PrimaryStoreID != other.PrimaryStoreID) {
      return false;
    }
    if (ProfileID != other.ProfileID) {
      return false;
    }
    if (SaturatedFat != other.SaturatedFat) {
      return false;
    }
    if (SecondaryAddress == null) {
      if (other.SecondaryAddress != null) {
        return false;
      }
    }
    else {
      if (!SecondaryAddress.equals(other.SecondaryAddress)) {
        return false;
      }
    }
    // Settings are compared by name rather than by list position, so the same entries in a
    // different order still compare equal.
    if (!compareSettings(other)) {
      return false;
    }
    if (Sodium != other.Sodium) {
      return false;
    }
    if (State == null) {
      if (other.State != null) {
        return false;
      }
    }
    else if (!State.equals(other.State)) {
      return false;
    }
    if (TotalFat != other.TotalFat) {
      return false;
    }
    if (UserName == null) {
      if (other.UserName != null) {
        return false;
      }
    }
    else if (!UserName.equals(other.UserName)) {
      return false;
    }
    if (Vegan != other.Vegan) {
      return false;
    }
    if (Vegetarian != other.Vegetarian) {
      return false;
    }
    return true;
  }

  // determines if the settings are equivalent
  private boolean compareSettings(final Profile other) {
    boolean result = false;

    // equals has already ruled out null, so this branch only serves direct calls.
    if (other == null)
      result = false;
    else {
      String value = null;
      String value2 = null;

      if (Settings != null) {
        result = true;

        // compare
        if (other.Settings != null) {
          for (final Setting s : other.Settings) {
            value2 = s.Value;
            value = getSettingValue(s.Name);
            if (value == null) {
              if (value2 != null) {
                result = false;
                break;
              }
            }
            else if (!value.equals(value2)) {
              result = false;
              break;
            }
          }
        }

        // compare others
        if (result) {
          for (final Setting s : Settings) {
            value = other.getSettingValue(s.Name);
            value2 = s.Value;
            if (value2 == null) {
              if (value != null) {
                result = false;
                break;
              }
            }
            else if (!value2.equals(value)) {
              result = false;
              break;
            }
          }
        }
      }
      else if (other.Settings != null)
        result = false;
      else
        result = true;
    }

    return result;
  }

  public String getMessage() {
    return message;
  }

  public void setMessage(final String value) {
    message = value;
  }

  public int getProfileID() {
    return ProfileID;
  }

  public void setProfileID(int value) {
    ProfileID = value;
  }

  public String getConsumerGuid() {
    return ConsumerGuid;
  }

  public void setConsumerGuid(final String value) {
    ConsumerGuid = value;
  }

  public String getFirstName() {
    return FirstName;
  }

  public void setFirstName(final String value) {
    FirstName = value;
  }

  public String getLastName() {
    return LastName;
  }

  public void setLastName(final String value) {
    LastName = value;
  }

  public int getCalcium() {
    return Calcium;
  }

  public void setCalcium(int value) {
    Calcium = value;
  }

  public int getCalories() {
    return Calories;
  }

  public void setCalories(int value) {
    Calories = value;
  }

  public int getCarbohydrate() {
    return Carbohydrate;
  }

  public void setCarbohydrate(int value) {
    Carbohydrate = value;
  }

  public int getCholesterol() {
    return Cholesterol;
  }

  public void setCholesterol(int value) {
    Cholesterol = value;
  }

  public String getCity() {
    return City;
  }

  public void setCity(final String value) {
    City = value;
  }

  public boolean getDailyEmail() {
    return DailyEmail;
  }

  public void setDailyEmail(boolean value) {
    DailyEmail = value;
  }

  public int getDietaryFiber() {
    return DietaryFiber;
  }

  public void setDietaryFiber(int value) {
    DietaryFiber = value;
  }

  public String getEmail() {
    return Email;
  }

  public void setEmail(final String value) {
    Email = value;
  }

  public String getExternalID() {
    return ExternalID;
  }

  public void setExternalID(final String value) {
    ExternalID = value;
  }

  public String getFoodExclusions() {
    return FoodExclusions;
  }

  public void setFoodExclusions(final String value) {
    FoodExclusions = value;
  }

  public int getIron() {
    return Iron;
  }

  public void setIron(int value) {
    Iron = value;
  }

  public int getKosher() {
    return Kosher;
  }

  public void setKosher(int value) {
    Kosher = value;
  }

  public boolean getMonthlyEmail() {
    return MonthlyEmail;
  }

  public void setMonthlyEmail(boolean value) {
    MonthlyEmail = value;
  }

  public String getPassword() {
    return Password;
  }

  public void setPassword(final String value) {
    Password = value;
  }

  public String getPhone() {
    return Phone;
  }

  public void setPhone(final String value) {
    Phone = value;
  }

  public String getPostalCode() {
    return PostalCode;
  }

  public void setPostalCode(final String value) {
    PostalCode = value;
  }

  public String getPrimaryAddress() {
    return PrimaryAddress;
  }

  public void setPrimaryAddress(final String value) {
    PrimaryAddress = value;
  }

  public int getPrimaryStoreID() {
    return PrimaryStoreID;
  }

  public void setPrimaryStoreID(int value) {
    PrimaryStoreID = value;
  }

  public int getSaturatedFat() {
    return SaturatedFat;
  }

  public void setSaturatedFat(int value) {
    SaturatedFat = value;
  }

  public String getSecondaryAddress() {
    return SecondaryAddress;
  }

  public void setSecondaryAddress(final String value) {
    SecondaryAddress = value;
  }

  public List<Setting> getSettings() {
    return Settings;
  }

  public void setSettings(final List<Setting> value) {
    Settings = value;
  }

  public int getSodium() {
    return Sodium;
  }

  public void setSodium(int value) {
    Sodium = value;
  }

  public String getState() {
    return State;
  }

  public void setState(final String value) {
    State = value;
  }

  public int getTotalFat() {
    return TotalFat;
  }

  public void setTotalFat(int value) {
    TotalFat = value;
  }

  public String getUserName() {
    return UserName;
  }

  public void setUserName(final String value) {
    UserName = value;
  }

  public int getVegan() {
    return Vegan;
  }

  public void setVegan(final int value) {
    Vegan = value;
  }

  public int getVegetarian() {
    return Vegetarian;
  }

  public void setVegetarian(final int value) {
    Vegetarian = value;
  }

  /**
   * Stays SC_OK unless saveProfile has caught a NetworkException.
   */
  public int getStatusCode() {
    return statusCode;
  }

  /**
   * gets a value from the settings
   * 
   * @param name
   */
  public String getSettingValue(final String name) {
    String result = null;

    if (!Utilities.isNullOrEmpty(name)) {
      Setting s = getSetting(name);
      if (s != null)
        result = s.Value;
    }

    return result;
  }

  /**
   * sets a settings value
   * 
   * @param name
   * @param value
   */
  public void setSettingValue(final String name, final String value) {
    if (!Utilities.isNullOrEmpty(name)) {
      if (Settings == null) {
        Settings = new ArrayList<Setting>();
      }

      Setting s = getSetting(name);
      if (s == null) {
        s = new Setting(name, value);
        Settings.add(s);
      }
      else
        s.Value = value;
    }
  }

  /**
   * Scans the whole list without breaking, so if two entries differ only in case, the last one
   * wins. The name must not be null while the list has entries, because equalsIgnoreCase is called
   * on it.
   */
  public Setting getSetting(final String name) {
    Setting result = null;

    if (Utilities.hasData(Settings)) {
      for (Setting s : Settings) {
        if (name.equalsIgnoreCase(s.Name)) {
          result = s;
        }
      }
    }

    return result;
  }

  /**
   * gets a dietary preference level based on a DietaryPreferenceID
   * 
   * @param dietaryPreferenceID
   */
  public int getDietaryPreferenceLevel(final int dietaryPreferenceID) {
    int result = 0;

    switch (dietaryPreferenceID) {
      // vegetarian
      case 3:
        result = Vegetarian;
        break;
      // vegan
      case 4:
        result = Vegan;
        break;
      // kosher
      case 5:
        result = Kosher;
        break;
      // calories
      case 6:
        result = Calories;
        break;
      // carbohydrate
      case 7:
        result = Carbohydrate;
        break;
      // total fat
      case 8:
        result = TotalFat;
        break;
      // saturated fat
      case 9:
        result = SaturatedFat;
        break;
      // cholesterol
      case 10:
        result = Cholesterol;
        break;
      // calcium
      case 11:
        result = Calcium;
        break;
      // iron
      case 12:
        result = Iron;
        break;
      // dietary fiber
      case 13:
        result = DietaryFiber;
        break;
      // sodium
      case 14:
        result = Sodium;
        break;
    }

    return result;
  }

  /**
   * sets a DietaryPreferenceLevel for a DietaryPreference
   * 
   * @param dietaryPreferenceID
   * @param dietaryPreferenceLevelID
   */
  public void setDietaryPreferenceLevel(final int dietaryPreferenceID,
      final int dietaryPreferenceLevelID) {
    switch (dietaryPreferenceID) {
      // vegetarian
      case 3:
        Vegetarian = dietaryPreferenceLevelID;
        break;
      // vegan
      case 4:
        Vegan = dietaryPreferenceLevelID;
        break;
      // kosher
      case 5:
        Kosher = dietaryPreferenceLevelID;
        break;
      // calories
      case 6:
        Calories = dietaryPreferenceLevelID;
        break;
      // carbohydrate
      case 7:
        Carbohydrate = dietaryPreferenceLevelID;
        break;
      // total fat
      case 8:
        TotalFat = dietaryPreferenceLevelID;
        break;
      // saturated fat
      case 9:
        SaturatedFat = dietaryPreferenceLevelID;
        break;
      // cholesterol
      case 10:
        Cholesterol = dietaryPreferenceLevelID;
        break;
      // calcium
      case 11:
        Calcium = dietaryPreferenceLevelID;
        break;
      // iron
      case 12:
        Iron = dietaryPreferenceLevelID;
        break;
      // dietary fiber
      case 13:
        DietaryFiber = dietaryPreferenceLevelID;
        break;
      // sodium
      case 14:
        Sodium = dietaryPreferenceLevelID;
        break;
    }
  }

  /**
   * sets a DietaryPreferenceLevel for a DietaryPreference
   * 
   * @param level
   */
  public void setDietaryPreferenceLevel(final DietaryPreferenceLevel level) {
    if (level != null && level.DietaryPreference != null)
      setDietaryPreferenceLevel(
          level.DietaryPreference.DietaryPreferenceID,
          level.DietaryPreferenceLevelID);
  }

  /**
   * Built once and kept in the inherited requestData, so every network method shares the same
   * object and its params. That is why each of those methods clears params before adding its own.
   * The URL is Constants.ServiceHost followed by Constants.ProfileService.
   */
  @Override
  public RequestObject getRequestData() {
    if (requestData != null)
      return requestData;
    else {
      requestData = new RequestObject();

      final String url =
          new StringBuilder().append(Constants.ServiceHost)
              .append(Constants.ProfileService).toString();

      requestData.setUrl(url);

      return requestData;
    }
  }

  /**
   * Returns null while cache is false, so the same object hands out CACHE_KEY or no key depending
   * on which method set the flag last.
   */
  @Override
  public String getKey() {
    return cache ? CACHE_KEY : null;
  }

  /**
   * Also passed to Network.cacheObject by cache() and by the credential getProfile.
   */
  @Override
  public boolean getCanPurge() {
    return false;
  }

  /**
   * creates an access parameter for the service
   * 
   * @param userName
   * @param password
   */
  public String getAccessParameter(final String userName,
      final String password) {
    String result = null;

    if (userName != null && password != null && ConsumerGuid != null) {
      final BasicNameValuePair p = new BasicNameValuePair(userName, password);
      result = Cryptography.encrypt(ConsumerGuid, p.toString());
    }

    return result;
  }

  @Override
  public String toString() {
    final StringBuilder sb = new StringBuilder();

    sb.append("{ \"ProfileID\":\"");
    sb.append(ProfileID);
    // Every fragment ends with a comma and the opening quote of the next key, so each field writes
    // only its name and closing quote. The chain stops at signedIn, which ends with a bare quote,
    // so Settings and message must add their own leading comma.
    sb.append("\", \"");

    if (ConsumerGuid != null) {
      sb.append("ConsumerGuid\":");
      sb.append(JSONObject.quote(ConsumerGuid));
      sb.append(", \"");
    }

    if (FirstName != null) {
      sb.append("FirstName\":");
      sb.append(JSONObject.quote(FirstName));
      sb.append(", \"");
    }

    if (LastName != null) {
      sb.append("LastName\":");
      sb.append(JSONObject.quote(LastName));
      sb.append(", \"");
    }

    if (PrimaryAddress != null) {
      sb.append("PrimaryAddress\":");
      sb.append(JSONObject.quote(PrimaryAddress));
      sb.append(", \"");
    }

    if (SecondaryAddress != null) {
      sb.append("SecondaryAddress\":");
      sb.append(JSONObject.quote(SecondaryAddress));
      sb.append(", \"");
    }

    if (City != null) {
      sb.append("City\":");
      sb.append(JSONObject.quote(City));
      sb.append(", \"");
    }

    if (PostalCode != null) {
      sb.append("PostalCode\":");
      sb.append(JSONObject.quote(PostalCode));
      sb.append(", \"");
    }

    if (State != null) {
      sb.append("State\":");
      sb.append(JSONObject.quote(State));
      sb.append(", \"");
    }

    if (Phone != null) {
      sb.append("Phone\":");
      sb.append(JSONObject.quote(Phone));
      sb.append(", \"");
    }

    if (Email != null) {
      sb.append("Email\":");
      sb.append(JSONObject.quote(Email));
      sb.append(", \"");
    }

    if (UserName != null) {
      sb.append("UserName\":");
      sb.append(JSONObject.quote(UserName));
      sb.append(", \"");
    }

    if (Password != null) {
      sb.append("Password\":");
      sb.append(JSONObject.quote(Password));
      sb.append(", \"");
    }

    if (ExternalID != null) {
      sb.append("ExternalID\":");
      sb.append(JSONObject.quote(ExternalID));
      sb.append(", \"");
    }

    sb.append("PrimaryStoreID\":\"");
    sb.append(PrimaryStoreID);
    sb.append("\", \"");

    if (FoodExclusions != null) {
      sb.append("FoodExclusions\":");
      sb.append(JSONObject.quote(FoodExclusions));
      sb.append(", \"");
    }

    sb.append("Vegetarian\":\"");
    sb.append(Vegetarian);
    sb.append("\", \"");
    sb.append("Vegan\":\"");
    sb.append(Vegan);
    sb.append("\", \"");
    sb.append("Kosher\":\"");
    sb.append(Kosher);
    sb.append("\", \"");
    sb.append("Calories\":\"");
    sb.append(Calories);
    sb.append("\", \"");
    sb.append("Carbohydrate\":\"");
    sb.append(Carbohydrate);
    sb.append("\", \"");
    sb.append("TotalFat\":\"");
    sb.append(TotalFat);
    sb.append("\", \"");
    sb.append("SaturatedFat\":\"");
    sb.append(SaturatedFat);
    sb.append("\", \"");
    sb.append("Cholesterol\":\"");
    sb.append(Cholesterol);
    sb.append("\", \"");
    sb.append("Calcium\":\"");
    sb.append(Calcium);
    sb.append("\", \"");
    sb.append("Iron\":\"");
    sb.append(Iron);
    sb.append("\", \"");
    sb.append("DietaryFiber\":\"");
    sb.append(DietaryFiber);
    sb.append("\", \"");
    sb.append("Sodium\":\"");
    sb.append(Sodium);
    sb.append("\", \"");
    sb.append("DailyEmail\":\"");
    sb.append(DailyEmail);
    sb.append("\", \"");
    sb.append("MonthlyEmail\":\"");
    sb.append(MonthlyEmail);
    sb.append("\", \"");
    sb.append("cache\":\"");
    sb.append(cache);
    sb.append("\", \"");
    sb.append("signedIn\":\"");
    sb.append(signedIn);
    sb.append("\"");

    if (Settings != null) {
      sb.append(", \"Settings\":");
      // The format comes from the list's toString, which calls Setting.toString for each entry;
      // ArrayList wraps the entries in square brackets separated by ", ".
      sb.append(Settings);
    }

    if (message != null) {
      sb.append(", \"message\":");
      sb.append(JSONObject.quote(message));
      sb.append(" ");
    }

    sb.append("}");

    return sb.toString();
  }

  /**
   * gets a profile save Param
   */
  public String getSaveParameter() {
    String result = null;

    if (ConsumerGuid != null && ProfileID >= 1 && UserName != null
        && Password != null) {
      final String param = toString();
      result = Cryptography.encrypt(ConsumerGuid, param);
    }

    return result;
  }

  /**
   * caches the profile and set the signIn value
   * 
   * @param context
   */
  public void signIn(Context context) {
    if (ProfileID > 0 && UserName != null && context != null) {
      signedIn = true;
      cache(context);
      Constants.setProfile(this, context);
    }
  }

  /**
   * caches the profile and clears the signIn value
   *
   * @param context
   */
  public void signOut(Context context) {
    if (context != null) {
      signedIn = false;
      cache(context);
      Constants.setProfile(this, context);
    }
  }

  /**
   * caches the profile
   * 
   * @param context
   */
  public void cache(Context context) {
    Network.cacheObject(CACHE_KEY, serialize(this), getCanPurge(), context);
  }

  /**
   * parses a profile from json
   * 
   * @param data
   */
  public Profile parse(final String data) {
    Profile result = null;

    if (data != null) {
      try {
        final JSONObject obj = new JSONObject(data);
        result = new Profile(obj);
      }
      catch (Exception ex) {
        Log.e("profile: Parse Failed", ex.getStackTrace().toString());
      }
    }

    return result;
  }

  /**
   * gets an anonymous profile
   * 
   * @param context
   */
  public Profile getAnonymousProfile(Context context) {
    Profile result = null;

    RequestObject requestData = getRequestData();
    if (requestData.params != null)
      requestData.params.clear();

    // don't cache
    cache = false;

    // set profile id
    requestData.AddParam("profileid", "0");
    // end set profile id

    // call service
    String profileData = null;
    try {
      profileData = Network.getData(this, context);
    }
    catch (NetworkException ex) {
      // get message
      message = Cryptography.decrypt(Constants.DefaultKey, ex.getData());
    }
    // end call service

    if (profileData != null) {
      // Only text that Cryptography.isEncrypted reports as encrypted is decrypted; plain JSON goes
      // straight to parse.
      if (Cryptography.isEncrypted(profileData))
        profileData =
            Cryptography.decrypt(Constants.DefaultKey, profileData);

      // parse profile
      result = parse(profileData);
    }

    return result;
  }

  /**
   * get an existing profile
   * 
   * @param context
   */
  public Profile getProfile(Context context) {
    Profile result = this;

    RequestObject requestData = getRequestData();
    if (requestData.params != null)
      requestData.params.clear();

    // cache
    cache = true;

    // set profile id
    requestData.AddParam("profileid", Integer.toString(ProfileID));
    // end set profile id

    // call service
    String profileData = null;
    try {
      profileData = Network.getData(this, context);
    }
    catch (NetworkException ex) {
      // get message
      message = Cryptography.decrypt(ConsumerGuid, ex.getData());
    }
    // end call service

    if (profileData != null) {
      if (Cryptography.isEncrypted(profileData))
        profileData = Cryptography.decrypt(ConsumerGuid, profileData);

      // parse profile
      result = parse(profileData);
    }

    return result;
  }

  /**
   * returns a profile for a username and password
   * 
   * @param userName
   * @param password
   * @param context
   */
  public Profile getProfile(final String userName, final String password,
      Context context) {
    Profile result = null;

    if (!Utilities.isNullOrEmpty(userName)
        && !Utilities.isNullOrEmpty(password)) {
      RequestObject requestData = getRequestData();
      if (requestData.params != null)
        requestData.params.clear();

      // don't cache
      cache = false;

      // set profile id
      requestData.AddParam("profileid", Integer.toString(ProfileID));
      // end set profile id

      final String authParam = getAccessParameter(userName, password);
      requestData.AddParam("parameters", authParam);

      // call service
      String profileData = null;
      try {
        profileData = Network.getData(this, context);
      }
      catch (NetworkException ex) {
        // get message
        message = Cryptography.decrypt(ConsumerGuid, ex.getData());
      }
      // end call service

      if (profileData != null) {
        if (Cryptography.isEncrypted(profileData))
          profileData = Cryptography.decrypt(ConsumerGuid, profileData);

        // cache data
        Network.cacheObject(CACHE_KEY,
            profileData,
            getCanPurge(),
            context);

        // parse profile
        result = parse(profileData);
      }
    }

    return result;
  }

  /**
   * saves a profile to the server and returns a copy of the profile
   * 
   * @param context
   */
  public Profile saveProfile(Context context) {
    Profile result = this;

    RequestObject requestData = getRequestData();
    if (requestData.params != null)
      requestData.params.clear();

    // don't cache
    cache = false;

    // set profile id
    requestData.AddParam("profileid", Integer.toString(ProfileID));
    // end set profile id

    final String param = getSaveParameter();
    if (param != null) {
      requestData.AddParam("profile", param);

      // setup save request data
      requestMethod = RequestMethod.POST;

      // call service
      String profileData = null;
      try {
        profileData = Network.getData(this, context);
      }
      catch (NetworkException ex) {
        // get message
        message = Cryptography.decrypt(ConsumerGuid, ex.getData());
        // The exception's status code is kept for getStatusCode, and a fixed message takes over
        // when decryption yields null.
        statusCode = ex.getStatusCode();
        if (message == null)
          message =
              "An error has occurred while attempting to save your profile.";
      }

      if (profileData != null) {
        if (Cryptography.isEncrypted(profileData))
          profileData =
              Cryptography.decrypt(ConsumerGuid, profileData);

        // parse profile
        cache = true;
        // The flag set just before this applies to this object; the parsed copy starts with its
        // own default of true.
        result = parse(profileData);
      }
    }

    return result;
  }

  /**
   * asks the service to recover the password
   * 
   * @param username
   * @param context
   */
  public String recoverPassword(final String username, Context context) {
    String result = null;

    RequestObject requestData = getRequestData();
    if (requestData.params != null)
      requestData.params.clear();

    // don't cache
    cache = false;

    // set profile id
    requestData.AddParam("profileid", Integer.toString(ProfileID));
    // end set profile id

    final String param = Cryptography.encrypt(ConsumerGuid, username);
    requestData.AddParam("username", param);

    String data;
    // call service
    try {
      data = Network.getData(this, context);
    }
    catch (NetworkException ex) {
      data = ex.getData();
    }
    // end call service

    result = Cryptography.decrypt(ConsumerGuid, data);

    return result;
  }

  @Override
  public void populate(JSONObject source) {
    if (source != null) {
      // populate profile
      Calcium = source.optInt("Calcium");
      Calories = source.optInt("Calories");
      Carbohydrate = source.optInt("Carbohydrate");
      Cholesterol = source.optInt("Cholesterol");
      City = Utilities.getString(source, "City");
      ConsumerGuid = Utilities.getString(source, "ConsumerGuid");
      DailyEmail = source.optBoolean("DailyEmail");
      DietaryFiber = source.optInt("DietaryFiber");
      Email = Utilities.getString(source, "Email");
      ExternalID = Utilities.getString(source, "ExternalID");
      FirstName = Utilities.getString(source, "FirstName");
      FoodExclusions = Utilities.getString(source, "FoodExclusions");
      Iron = source.optInt("Iron");
      Kosher = source.optInt("Kosher");
      LastName = Utilities.getString(source, "LastName");
      MonthlyEmail = source.optBoolean("MonthlyEmail");
      Password = Utilities.getString(source, "Password");
      Phone = Utilities.getString(source, "Phone");
      PostalCode = Utilities.getString(source, "PostalCode");
      PrimaryAddress = Utilities.getString(source, "PrimaryAddress");
      PrimaryStoreID = source.optInt("PrimaryStoreID");
      ProfileID = source.optInt("ProfileID");
      SaturatedFat = source.optInt("SaturatedFat");
      SecondaryAddress = Utilities.getString(source, "SecondaryAddress");
      Sodium = source.optInt("Sodium");
      State = Utilities.getString(source, "State");
      TotalFat = source.optInt("TotalFat");
      UserName = Utilities.getString(source, "UserName");
      Vegan = source.optInt("Vegan");
      Vegetarian = source.optInt("Vegetarian");
      signedIn = source.optBoolean("signedIn");

      // produce settings
      Setting[] settings =
          Setting.getArray(Utilities.getJSONArray(source, "Settings", "Setting"));
      if (settings != null) {
        Settings = new ArrayList<Setting>();
        for (Setting s : settings) {
          Settings.add(s);
        }
      }
      // end produce settings
    }
  }
}
