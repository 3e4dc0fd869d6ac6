/*
 * Holds cache settings typed with the EclipseLink CacheType and CacheCoordinationType enums: type,
 * size, sharing, expiry, refresh rules, hit disabling and coordination. Expiry has two forms, a
 * single expiry value or an hour/minute/second/millisecond time marked by expirySpecified. merge
 * marks the form the extension does not use as unset: expiry goes back to -1, or expirySpecified
 * goes to false. clone and copyTo give a field-by-field copy after the inherited Metadata state.
 * The String constants are not read by these methods, which work on the enum fields.
 */
package oracle.communications.tools.entityc;

import java.util.Set;

import org.eclipse.persistence.annotations.CacheCoordinationType;
import org.eclipse.persistence.annotations.CacheType;

public class CacheDef extends Metadata {

  // Cache types
  public static final String TYPE_FULL = "FULL";
  public static final String TYPE_WEAK = "WEAK";
  public static final String TYPE_SOFT = "SOFT";
  public static final String TYPE_SOFT_WEAK = "SOFT_WEAK";
  public static final String TYPE_HARD_WEAK = "HARD_WEAK";
  public static final String TYPE_CACHE = "CACHE";
  public static final String TYPE_NONE = "NONE";

  // Cache coordination type
  public static final String COORDINATION_SEND_OBJECT_CHANGES = "SEND_OBJECT_CHANGES";
  public static final String COORDINATION_INVALIDATE_CHANGED_OBJECTS = "INVALIDATE_CHANGED_OBJECTS";
  public static final String COORDINATION_SEND_NEW_OBJECTS_WITH_CHANGES = "SEND_NEW_OBJECTS_WITH_CHANGES";
  public static final String COORDINATION_NONE = "NONE";
  
  /**
   * The defaults are SOFT_WEAK type, size 100, shared, expiry -1 with no time-of-day expiry, and
   * SEND_OBJECT_CHANGES coordination.
   */
  private CacheType type = CacheType.SOFT_WEAK;
  private int size = 100;
  private boolean shared = true;
  private int expiry = -1;
  private boolean expirySpecified = false;
  private int expiryHour = 0;
  private int expiryMinute = 0;
  private int expirySecond = 0;
  private int expiryMillisecond = 0;
  private boolean alwaysRefresh = false;
  private boolean refreshOnlyIfNewer = false;
  private boolean disableHits = false;
  private CacheCoordinationType coordinationType =
      CacheCoordinationType.SEND_OBJECT_CHANGES;

  public CacheDef() {
  }

  /**
   * Copies onto a new default instance through copyTo. Every field of this class is a primitive or
   * an enum constant, so the copy shares nothing mutable declared here.
   */
  public Object clone() {
    CacheDef clone = new CacheDef();
    copyTo(clone);
    return clone;
  }

  protected void copyTo(CacheDef clone) {

    super.copyTo(clone);

    clone.type = type;
    clone.size = size;
    clone.shared = shared;
    clone.expiry = expiry;
    clone.expirySpecified = expirySpecified;
    clone.expiryHour = expiryHour;
    clone.expiryMinute = expiryMinute;
    clone.expirySecond = expirySecond;
    clone.expiryMillisecond = expiryMillisecond;
    clone.alwaysRefresh = alwaysRefresh;
    clone.refreshOnlyIfNewer = refreshOnlyIfNewer;
    clone.disableHits = disableHits;
    clone.coordinationType = coordinationType;
  }

  public void merge(CacheDef extension) {

    if (extension == null)
      return;

    // Runs before the key loop and depends only on the flag. A time-of-day expiry in the extension
    // is taken, and expiry is set back to -1, whether or not the extension lists an expiry key.
    if (extension.expirySpecified) {
      // The extension's hour, minute, second and millisecond replace the current parts.
      expiryHour = extension.expiryHour;
      expiryMinute = extension.expiryMinute;
      expirySecond = extension.expirySecond;
      expiryMillisecond = extension.expiryMillisecond;

      expirySpecified = true;
      expiry = -1;
    }

    // Every other setting changes only if the extension lists its key, and unknown keys are
    // ignored. Unlike AttributeDef.merge, there is no javadoc or annotations handling here.
    Set<String> keys = extension.getDefinedAttributes().keySet();

    for (String key : keys) {
      if (key.equals("type"))
        type = extension.type;
      else if (key.equals("size"))
        size = extension.size;
      else if (key.equals("shared"))
        shared = extension.shared;
      else if (key.equals("expiry")) {
        // This runs after the time-of-day block, so it wins when both apply. For example, with
        // extension expiry 60000 and expirySpecified true at hour 2, the result is expiry 60000
        // and expirySpecified false. expiryHour stays 2, because the time parts are not cleared.
        expiry = extension.expiry;
        expirySpecified = false;
      } else if (key.equals("alwaysRefresh"))
        alwaysRefresh = extension.alwaysRefresh;
      else if (key.equals("refreshOnlyIfNewer"))
        refreshOnlyIfNewer = extension.refreshOnlyIfNewer;
      else if (key.equals("disableHits"))
        disableHits = extension.disableHits;
      else if (key.equals("coordinationType"))
        coordinationType = extension.coordinationType;
    }
  }

  public CacheType getType() {
    return type;
  }

  public void setType(CacheType type) {
    this.type = type;
  }

  public int getSize() {
    return size;
  }

  public void setSize(int size) {
    this.size = size;
  }

  public boolean isShared() {
    return shared;
  }

  public void setShared(boolean shared) {
    this.shared = shared;
  }

  public int getExpiry() {
    return expiry;
  }

  public void setExpiry(int expiry) {
    this.expiry = expiry;
  }

  public boolean isExpirySpecified() {
    return expirySpecified;
  }

  public void setExpirySpecified(boolean expirySpecified) {
    this.expirySpecified = expirySpecified;
  }

  public int getExpiryHour() {
    return expiryHour;
  }

  public void setExpiryHour(int expiryHour) {
    this.expiryHour = expiryHour;
  }

  public int getExpiryMinute() {
    return expiryMinute;
  }

  public void setExpiryMinute(int expiryMinute) {
    this.expiryMinute = expiryMinute;
  }

  public int getExpirySecond() {
    return expirySecond;
  }

  public void setExpirySecond(int expirySecond) {
    this.expirySecond = expirySecond;
  }

  public int getExpiryMillisecond() {
    return expiryMillisecond;
  }

  public void setExpiryMillisecond(int expiryMillisecond) {
    this.expiryMillisecond = expiryMillisecond;
  }

  public boolean isAlwaysRefresh() {
    return alwaysRefresh;
  }

  public void setAlwaysRefresh(boolean alwaysRefresh) {
    this.alwaysRefresh = alwaysRefresh;
  }

  public boolean isRefreshOnlyIfNewer() {
    return refreshOnlyIfNewer;
  }

  public void setRefreshOnlyIfNewer(boolean refreshOnlyIfNewer) {
    this.refreshOnlyIfNewer = refreshOnlyIfNewer;
  }

  public boolean isDisableHits() {
    return disableHits;
  }

  public void setDisableHits(boolean disableHits) {
    this.disableHits = disableHits;
  }

  public CacheCoordinationType getCoordinationType() {
    return coordinationType;
  }

  public void setCoordinationType(CacheCoordinationType coordinationType) {
    this.coordinationType = coordinationType;
  }
}
