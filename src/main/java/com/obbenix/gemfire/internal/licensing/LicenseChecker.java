package com.obbenix.gemfire.internal.licensing;

import com.obbenix.gemfire.CancelCriterion;
import com.obbenix.gemfire.LicenseException;
import com.obbenix.gemfire.LogWriter;
import com.obbenix.gemfire.distributed.internal.DistributionConfig;
import com.obbenix.gemfire.distributed.internal.InternalDistributedSystem;
import com.obbenix.gemfire.distributed.internal.membership.InternalDistributedMember;
import com.obbenix.gemfire.distributed.internal.membership.NetView;
import com.obbenix.gemfire.internal.ClassPathLoader;
import com.obbenix.gemfire.internal.SystemAdmin;
import com.obbenix.gemfire.internal.Version;
import com.obbenix.gemfire.internal.logging.LogWriterImpl;
import com.springsource.vfabric.licensing.client.LocalLicenseConfigurationException;
import com.springsource.vfabric.licensing.client.SerialNumberReader;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * Obtains and releases a license based on this product and edition.
 * Only this product and edition will allow the license to be used.
 */
abstract public class LicenseChecker {

  static final int UNLICENSED_PEER_LIMIT = 3;

  static final int UNLICENSED_CLIENT_LIMIT = 3;

  /** Property name for the serial-number. */
  public static final String PROPERTY_SERIAL_NUMBER = "serial-number";
  
  /** Property name for unlicensed state. */
  public static final String PROPERTY_UNLICENSED = "unlicensed";
  
  public static final String PROPERTY_COMPONENT_TYPE = "component-type";
  
  /** Property for license.version */
  static final String VERSION_PROPERTY = "gemfire.licensing.Version";

  /** Property for license engine class name */
  static final String LICENSE_ENGINE_PROPERTY = "gemfire.licensing.LicenseEngine";

  /** Class name of the default license engine */
  static final String DEFAULT_LICENSE_ENGINE = "com.obbenix.gemfire.internal.licensing.VFabricLicenseEngine";

  public static final String IGNORE_HIDDEN_PROPERTY = "gemfire.licensing.ignoreHidden";
  
  /**
   * If this system property is set, logged violations and errors are wrapped
   * in ExpectedException annotations. By default annotations are not added.
   */
  public static final String ADD_EXPECTED_EXCEPTION_ANNOTATIONS = "gemfire.licensing.addExpectedExceptions";

  public static final String ALERT_LEVEL_PROPERTY = "gemfire.licensing.alertLevel";

  public static final String DEFAULT_ALERT_LEVEL = "config";

  /**
   * A test property that lets each instance of GemFire acquire its own
   * license.
   */
  static final String TEST_LICENSE_EVERY_INSTANCE_PROPERTY = "gemfire.licensing.test.licenseEveryInstance";

  /**
   * A system property that determines a platform dependent working directory
   * for the licensing service.
   */
  static final String USE_VFABRIC_WORKING_DIR_PROPERTY = "gemfire.licensing.useVFabricWorkingDir";

  /**
   * This is read once at class load. Changing the system property later has no effect.
   */
  static final boolean useVFabricWorkingDir = Boolean
      .getBoolean(USE_VFABRIC_WORKING_DIR_PROPERTY);

  static final String USE_EVAL_IF_SERIAL_NUMBER_FAILS_PROPERTY = "gemfire.licensing.useEvalIfSerialNumberFails";

  /**
   * This is read once at class load, like the flag above.
   */
  static final boolean useEvalIfSerialNumberFails = Boolean
      .getBoolean(USE_EVAL_IF_SERIAL_NUMBER_FAILS_PROPERTY);

  /**
   * If this dynamic serial-number is configured, the acquire license process
   * defaults to getting the serial number dynamically from a utility or one of
   * the pooled license servers.
   */
  public static final String DYNAMIC_SERIAL_NUMBER = "dynamic";

  /** The subscribed license listeners, or null if none were added. */
  private static Set<LicenseListener> licenseListeners = null;

  /** Obtains a license using this vfabric distributed system. */
  private final InternalDistributedSystem ids;

  /** The license working directory. */
  private final File dir;

  /** Log writer where license status is shown. */
  private final LogWriter log;

  /** The min log writer level used for unfiltered logging of status. */
  private final int alertLevel;

  /**
   * This is true only when the trimmed configured value equals DYNAMIC_SERIAL_NUMBER and no hidden
   * serial file was used.
   */
  private final boolean requestDynamicSerialNumber;

  private final boolean licenseEveryInstance;

  /**
   * This is null when nothing is configured and no hidden file was read. Otherwise it holds a
   * trimmed comma-joined list, "dynamic", or the hidden file's sorted list.
   */
  protected String serialNumber;

  private final UnlicensedPeerLimiter unlicensedPeerLimiter;

  /**
   * The engine is created lazily under this monitor, on first acquire or first getLicenseEngine
   * call.
   */
  private LicenseEngine licenseEngine;

  /**
   * Every instance of LicenseChecker will have a component type (ComponentType may not be null).
   */
  protected final ComponentType componentType;

  // -------------------------------------------------------------------------
  // Static methods...

  /**
   * Determines a platform dependent working directory for the licensing
   * service.
   */
  public static File determineLicenseWorkingDir() {
    if (useVFabricWorkingDir) {
      boolean isWindows = System.getProperty("os.name").toLowerCase().contains(
          "win");
      String path = null;
      if (isWindows) {
        path = System.getenv("ALLUSERSPROFILE") + "\\VMware\\vFabric";
      }
      else {
        path = "/opt/vmware/vFabric";
      }
      File writableWorkingDir = new File(path);
      // An empty File is returned when the platform dir is missing. The constructor treats a dir
      // whose string form is "" as the current working directory.
      if (!writableWorkingDir.exists()) {
        writableWorkingDir = new File("");
      }
      return writableWorkingDir;
    }
    return new File("");
  }

  /**
   * Subscribes a {@link LicenseListener}.
   */
  public synchronized static void addLicenseListener(LicenseListener listener) {
    // The set is created lazily, and null means no listeners. getLicenseListeners maps null to an
    // empty set.
    if (licenseListeners == null) {
      licenseListeners = new HashSet<LicenseListener>(1);
    }
    licenseListeners.add(listener);
  }

  /**
   * Unsubscribes a {@link LicenseListener}.
   */
  public synchronized static void removeLicenseListener(LicenseListener listener) {
    if (licenseListeners == null) {
      return;
    }
    licenseListeners.remove(listener);
  }

  /**
   * Unsubscribes all {@link LicenseListener}s.
   */
  public synchronized static void clearLicenseListeners() {
    if (licenseListeners == null) {
      return;
    }
    licenseListeners.clear();
    // This is reset to null so that the next add creates a fresh set.
    licenseListeners = null;
  }

  /**
   * Returns the set of subscribed {@link LicenseListener}s.
   */
  synchronized static Set<LicenseListener> getLicenseListeners() {
    if (licenseListeners == null) {
      return Collections.emptySet();
    }
    // This returns the live set rather than a copy, so later adds and removes are visible through
    // it.
    return licenseListeners;
  }

  // -------------------------------------------------------------------------
  // Contructors...

  /**
   * Construct LicenseChecker.
   * 
   * @param ids the InternalDistributedSystem this LicenseChecker is helping to connect
   * @param dir the license working dir, or null or "" to use the current working directory
   * @param log the log writer to receive lcs status displays
   * @param serialNumber the configured serial number(s) or "dynamic"
   * @param componentType the component type of the license
   * @param unlicensedPeerLimiter strategy for limiting peers if we are unlicensed (not used)
   */
  LicenseChecker(final InternalDistributedSystem ids, 
      final File dir,
      final LogWriter log,
      final String serialNumber,
      final ComponentType componentType,
      final UnlicensedPeerLimiter unlicensedPeerLimiter) {

    this.componentType = componentType;
    this.unlicensedPeerLimiter = null;
    
    this.licenseEveryInstance = Boolean
        .getBoolean(TEST_LICENSE_EVERY_INSTANCE_PROPERTY);
    
    this.ids = ids;
    this.log = log;
    
    // This fallback code is used when levelNameToCode rejects the configured level name.
    int alertLevelInt = 1000; 
    
    try {
      String alertLevelValue = System.getProperty(ALERT_LEVEL_PROPERTY,
          DEFAULT_ALERT_LEVEL);
      alertLevelInt = LogWriterImpl.levelNameToCode(alertLevelValue);
    }
    catch (Exception e) {
      alertLevelInt = 1000;
    }
    
    this.alertLevel = alertLevelInt;

    // There are three cases. A named dir that is missing or not writable falls back to user.dir. A
    // usable named dir is kept. Null or "" falls back to user.dir.
    if (dir != null && !dir.toString().equals("")
        && (!dir.exists() || !dir.canWrite())) {
      this.dir = new File(System.getProperty("user.dir"));
      // This separates the case where the configured dir already is the current directory, so the
      // message does not claim a fallback to the same place.
      if ( dir.getAbsolutePath().equals(this.dir.getAbsolutePath())) {
        this.log.config("The license-working-dir \"" + dir
          + "\" is the current working directory which is read-only.");
      } else {
        this.log
            .config("The license-working-dir \""
                + dir
                + "\" does not exist or is read-only. "
                + "Defaulting to current working directory \"" + this.dir
                + "\".");
      }
    }
    else if (dir != null && !dir.toString().equals("")) {
      this.dir = dir;
      this.log.config("Using license-working-dir \"" + this.dir + "\".");
    }
    else {
      this.dir = new File(System.getProperty("user.dir"));
      this.log.config("Defaulting license-working-dir to current working directory \""
          + this.dir + "\".");
    }

    /*
     * If no serial number is configured, attempt to get the serial numbers
     * from the hidden serial number file.
     */
    if (serialNumber == null || serialNumber.equals("")) {
      File serialFile = getHiddenSerialFile();
      boolean success = false;
      if (serialFile != null) {
        try {
          this.log.config("LicenseChecker found hidden serial file \""
              + serialFile + "\".");

          // The hidden serial file may contain several serial numbers; they
          // are sorted and joined into a comma separated list.
          SerialNumberReader hiddenReader = new SerialNumberReader(serialFile);
          Collection<String> serials = hiddenReader.getSerialNumbers();
          List<String> orderedListOfSerials = new ArrayList<String>(serials);
          // Sorting gives a stable order whatever order the reader returns, so {"B", "A"} is
          // joined as "A,B".
          Collections.sort(orderedListOfSerials);

          boolean comma = false;
          StringBuilder sb = new StringBuilder();
          for (String serial : orderedListOfSerials) {
            if (comma)
              sb.append(",");
            sb.append(serial);
            comma = true;
          }
          this.serialNumber = sb.toString();
          success = true;
        }
        catch (LocalLicenseConfigurationException e) {
          // the hidden serial file was invalid or empty
        }
      }
      if (success) {
        this.log.config("LicenseChecker using hidden serial number \""
            + this.serialNumber + "\".");
        this.requestDynamicSerialNumber = false;
        // requestDynamicSerialNumber is final, so this early return must assign it. Every other
        // path assigns it exactly once below.
        return;
      }
    }

    // The comparison is trimmed, so " dynamic " also requests a dynamic serial number. The trimmed
    // value is stored.
    if (serialNumber != null && serialNumber.trim().equals(DYNAMIC_SERIAL_NUMBER)) {
      this.requestDynamicSerialNumber = true;
      this.serialNumber = serialNumber.trim();
    }
    else {
    this.requestDynamicSerialNumber = false;
      // serialNumber is left null here, so acquireLicense does nothing.
      if (serialNumber == null || serialNumber.trim().equals("")) {
      // don't expect anything in the requested serial number in this case
      }
      else {
        // This goes through createSerialNumberArray, so the stored list is trimmed, deduplicated
        // and sorted. For example, " B, A ,B" is stored as "A,B".
        if (serialNumber.contains(",")) {
          StringBuilder sb = new StringBuilder();
          String[] snArray = createSerialNumberArray(serialNumber);
          for (int i=0; i<snArray.length; i++) {
            if (i > 0)
              sb.append(",");
            sb.append(snArray[i].trim());
          }
          this.serialNumber = sb.toString();
      } else {
          this.serialNumber = serialNumber.trim();
        }
      }
    }
  }

  /** Acquires a license using this vfabric distributed system. */
  public void acquireLicense() {
    synchronized (this) {
      // With no serial number, no engine is created and no listener is notified.
      if ("".equals(serialNumber) || serialNumber == null) {
        return;
      }

      if (licenseEngine == null) {
        ensureLicenseEngineExists();
      }

      if (this.log.configEnabled()) {
        // Display naming message appropriate to the serialNumber being used.
        if (!isDefaultEvaluationSerialNumber()) {
          this.log.config("Acquiring " + getComponentType().getShortName()
              + " license with serial number \"" + this.serialNumber + "\".");
        } else if (this.requestDynamicSerialNumber) {
          this.log
              .config("Acquiring "
                  + getComponentType().getShortName()
                  + " license dynamically from vFabric installation or vFabric License Server.");
        } else {
          this.log.config("Acquiring default evaluation license.");
        }
      }
      // The subclass performs the acquisition. Everything below reads the engine state it leaves
      // behind.
      acquireLicense(this.licenseEngine);

      // The failure path runs only for a configured or dynamic serial number. An unlicensed result
      // from a default evaluation serial is expected and not reported as a failure.
      if (unlicensed() && !this.serialNumber.equals("")
          && !isDefaultEvaluationSerialNumber()) {

        String msg = null;
        if (useEvalIfSerialNumberFails) {
          if (this.requestDynamicSerialNumber) {
            msg = "Failed to dynamically acquire a "
                + getComponentType().getShortName() + " license within the "
                + getLicenseEngine().getLicenseServerTimeout() / 1000
                + " second timeout. Consider increasing "
                + "license-server-timeout"
                + ". Using default evaluation license.";

          } else {
            msg = "The specified serial number \"" + this.serialNumber
                + "\" may be expired or invalid for "
                + getComponentType().getShortName()
                + " license. Using default evaluation license.";
          }
        } else {
          if (this.requestDynamicSerialNumber) {
            msg = "Failed to dynamically acquire a "
                + getComponentType().getShortName() + " license within the "
                + getLicenseEngine().getLicenseServerTimeout() / 1000
                + " second timeout. Consider increasing "
                + "license-server-timeout"
                + " or remove \"" + DYNAMIC_SERIAL_NUMBER
                + "\" from configuration in order to use the default evaluation"
                + " license.";
          } else {
            msg = "The specified serial number \"" + this.serialNumber
                + "\" may be expired or invalid for "
                + getComponentType().getShortName()
                + " license. Remove serial number from configuration "
                + "in order to use the default evaluation license.";
          }
        }
        logError(msg);
        // A listener's exception is logged and swallowed, so one failing listener cannot stop the
        // others or the acquire.
        for (LicenseListener listener : getLicenseListeners()) {
          try {
            listener.serialNumberFailed(this.serialNumber);
          } catch (Exception e) {
            this.log.config("LicenseListener " + listener
                + " serialNumberFailed threw " + e.getMessage(), e);
          }
        }
        // Without the evaluation fallback flag, the failed license is released, which also shuts
        // the engine down. The engine reference stays non-null afterwards.
        if (!useEvalIfSerialNumberFails) {
          releaseLicense();
        }
      }

      // The fine detail and the default-evaluation message exclude each other. With fine logging
      // on, "Using the default evaluation license." is not logged separately.
      if (this.log.fineEnabled()) {
        final boolean hasUnlimitedClients = includesUpgrade(UpgradeType.UNLIMITED_CLIENT);
        final boolean isWanEnabled = isWanEnabled();
        final boolean hasAddons = hasUnlimitedClients || isWanEnabled;
        // Expiration is asked for only when licensed. A null value then means a permanent license
        // in the message.
        final Date expiration = unlicensed() ? null : getExpiration();
        if (this.log.fineEnabled()) {
          this.log.fine(
              this + " activated "
              + 
              (unlicensed() ? "default evaluation license with quantity "
                  : (expiration == null ? "permanent " : "evaluation ")
                      + "license with quantity ") + getQuantity()
              + (hasAddons ? " and addons" : " and no addons")
              + (hasUnlimitedClients ? " unlimited-clients-upgrade" : "")
              + (isWanEnabled ? " global-wan-upgrade" : "")
              + (expiration != null ? " which expires on " + expiration : ""));
        }
      }
      else if (unlicensed() && isDefaultEvaluationSerialNumber()) {
        this.log.config("Using the default evaluation license.");
        }

      // acquireLicense has already ensured an engine, so getLicenseEngine creates nothing new
      // here.
      if (this.requestDynamicSerialNumber && getLicenseEngine().isServerLicense()) {
        this.log.config("Using " + getComponentType().getShortName()
            + " license acquired from vFabric License Server.");
      }

      for (LicenseListener listener : getLicenseListeners()) {
        try {
          listener.acquiredLicense();
        } catch (Exception e) {
          this.log.config("LicenseListener " + listener
              + " acquiredLicense threw " + e.getMessage(), e);
        }
      }
    }
  }

  /** Releases the license if this license checker obtained a license. */
  public void releaseLicense() {
    // This does nothing if no engine was ever created, for example when acquireLicense returned
    // early.
    synchronized (this) {
      if (this.licenseEngine != null) {
        try {
          releaseLicense(this.licenseEngine);
          for (LicenseListener listener : getLicenseListeners()) {
            try {
              listener.releasedLicense();
            }
            catch (Exception e) {
              this.log.config("LicenseListener " + listener
                  + " releasedLicense threw " + e.getMessage(), e);
            }
          }
        }
        finally {
          // The engine is shut down even if the subclass release throws. Listener exceptions are
          // already caught inside.
          shutdown();
        }
      }
    }
  }

  /**
   * Returns a snapshot of all License Properties.
   */
  public Properties getLicenseProperties() {
    Properties props = new Properties();
    synchronized (this) {
      // This is always reported as false; unlicensed() is not consulted here.
      props.setProperty(PROPERTY_UNLICENSED, String.valueOf(false));
      props.setProperty(PROPERTY_COMPONENT_TYPE, getComponentType().name());
      
      if (this.serialNumber != null && this.serialNumber.trim().length() > 0
          && !isDefaultEvaluationSerialNumber()) {
        props.setProperty(PROPERTY_SERIAL_NUMBER, this.serialNumber);
      } else {
        // Without a real serial number the current product version is
        // advertised as the serial number.
        props.setProperty(PROPERTY_SERIAL_NUMBER, Version.CURRENT.toString());
      }
    }
    return props;
  }

  /**
   * Checks a membership request from the specified member. Does nothing.
   */
  public void checkMembershipRequest(final InternalDistributedMember other,
      Properties props) {
    // nothing for now...
  }

  /**
   * Checks the serial number of a requesting member
   * @param other the remote member
   * @param props the properties of the remote member
   */
  public void checkSerialNumber(final InternalDistributedMember other,
      Properties props) {
    // nothing for now...
  }

  /**
   * Checks the peer count and throws LicenseException if limit is exceeded.
   * 
   * @param member the peer member that is accessing this vm
   * @throws LicenseException if this vm is unlicensed and already contains
   *           {@link #UNLICENSED_PEER_LIMIT} or more peers
   */
  public void checkPeerLimit(final InternalDistributedMember member) 
  throws LicenseException {
    // nothing for now...
  }
  
  /** Performs the peer count check using the specified number of peers. */
  void checkPeerLimit(final int peers)
  throws LicenseException {
    // nothing for now...
  }

  /**
   * Checks to see if the component-type (product edition) allows Bridge 
   * connections.
   * 
   * @throws LicenseException
   */
  public void checkBridgeEnabled()
  throws LicenseException {
    // empty method for license components that don't support Bridge
  }
  
  /**
   * Queries whether or not the current component-type allows unlimited clients
   * or not.
   * 
   * @return true unless overridden by a subclass
   */
  public boolean allowsUnlimitedClients() {
    // unless a sub-class overrides this, just return true
    return true;
  }
  
  /**
   * Checks to see if the component-type (product edition) allows Wan 
   * connections.
   * 
   * @throws LicenseException
   */
  public void checkWanEnabled()
  throws LicenseException {
    // empty method... this feature is enabled for all components
  }
  
  /**
   * Returns the host token or null.
   */
  public String getHostToken() {
    synchronized (this) {
      return this.licenseEngine == null ? null : this.licenseEngine
          .getHostToken();
    }
  }
  
  @Override
  public String toString() {
    // identityHashCode distinguishes instances without relying on an overridden hashCode.
    StringBuilder sb = new StringBuilder(getClass().getName()).append("@")
        .append(System.identityHashCode(this)).append("{");
    sb.append("componentType=").append(getComponentType());
    sb.append(", dir=").append(dir);
    sb.append(", serialNumber=").append(getSerialNumber());
    sb.append(", acquiredLicense=").append(acquiredLicense());
    // The licensed state is shown only after acquisition. Before that, unlicensed() is true
    // whenever no engine exists.
    if (acquiredLicense()) {
      sb.append(", licensed=").append(!unlicensed());
    }
    return sb.append("}").toString();
  }
  
  /**
   * Checks the client count and throws LicenseException if limit is exceeded.
   * 
   * @param clients the client count
   * @throws LicenseException if this vm is unlicensed and already contains
   *           {@link #UNLICENSED_CLIENT_LIMIT} or more clients
   */
  public void checkUnlicensedClientLimit(final int clients) 
  throws LicenseException {
    // nothing for now...
  }

  // -------------------------------------------------------------------------
  // Abstract methods...

  /** Acquires a license using this vfabric distributed system. */
  abstract void acquireLicense(LicenseEngine licenseEngine);

  /** Releases the license if this license checker obtained a license. */
  abstract void releaseLicense(LicenseEngine licenseEngine);

  // -------------------------------------------------------------------------
  // Concrete methods...

  /** Returns the allowed number of nodes that this license checker allows. */
  public abstract int getQuantity();

  /** Returns the component type of this LicenseChecker. */
  public ComponentType getComponentType() {
    return this.componentType;
  }

  /** Returns true if this licensee is allowed to run distributed bridge code. */
  boolean isBridgeEnabled() {
    synchronized (this) {
      // Being unlicensed counts as bridge-enabled, as does the DATA_MANAGEMENT component type.
      return  unlicensed() || getComponentType() == ComponentType.DATA_MANAGEMENT;
    }
  }

  /** Returns true if this licensee is allowed to run enterprise wan code. */
  public boolean isWanEnabled() {
    synchronized (this) {
      // Either upgrade enables WAN. With no engine this is always true.
      return includesUpgrade(UpgradeType.GLOBAL_WAN) || includesUpgrade(UpgradeType.SQLF_ENTERPRISE);
    }
  }

  /** Returns true if this license checker obtained an expired license. */
  boolean isExpired() {
    synchronized (this) {
      // isExpired, isDefaultEvaluation and getExpiration go through getLicenseEngine. Calling them
      // before acquireLicense creates an engine.
      return getLicenseEngine().isExpired();
    }
  }

  /** Returns true if this license checker obtained a default evaluation license. */
  boolean isDefaultEvaluation() {
    synchronized (this) {
      return getLicenseEngine().isDefaultEvaluation();
    }
  }

  /** Returns the serial number used for the acquired license. */
  public String getSerialNumber() {
    synchronized (this) {
      return this.serialNumber;
    }
  }

  /** Returns the version string... */
  String getVersion() {
    // "7.5" is used when the property is unset.
    String version = System.getProperty(VERSION_PROPERTY, "7.5");
    return version;
  }

  /**
   * Returns the license engine used by this checker. Used by subclasses and
   * unit tests.
   */
  LicenseEngine getLicenseEngine() {
    synchronized (this) {
      // ensureLicenseEngineExists is not synchronized itself, so it must run while holding this
      // monitor, as here and in acquireLicense.
      ensureLicenseEngineExists();
      return this.licenseEngine;
    }
  }

  /** Returns the expiration date of the acquired license. */
  Date getExpiration() {
    synchronized (this) {
      return getLicenseEngine().getExpiration();
    }
  }

  /**
   * Returns true if there is no license engine, or the license is a default
   * evaluation, is expired, or no license was acquired.
   */
  boolean unlicensed() {
    synchronized (this) {
      if (this.licenseEngine != null) {
        // A license holds only if there is an engine, the license is not a default evaluation, it
        // is not expired, and at least one of an acquired or a managed license exists.
        return licenseEngine.isDefaultEvaluation()
        || isExpired() || (!this.licenseEngine.acquiredLicense()
                        && !this.licenseEngine.acquiredManagedLicenses());
      }
      // With no engine yet, the checker is unlicensed. This is why limits apply before
      // acquireLicense has run.
      return true;
    }
  }

  /** Return true if this license checker was able to acquire a license. */
  boolean acquiredLicense() {
    synchronized (this) {
      return this.licenseEngine != null && this.licenseEngine.acquiredLicense();
    }
  }

  /**
   * Return true if this datahost is using a managed (dynamically acquired from
   * vFabric or Pool License Server) serial number.
   */
  boolean acquiredManagedLicenses() {
    synchronized (this) {
      return this.licenseEngine != null
          && this.licenseEngine.acquiredManagedLicenses();
    }
  }

  /**
   * Returns false if there are no limits to enforce due to being licensed.
   * Returns true if there are limits to enforce due to being unlicensed.
   */
  boolean enforceLimits() {
    return unlicensed();
  }

  /** Returns the LogWriter used by this LicenseChecker for logging. */
  LogWriter getLogWriter() {
    return this.log;
  }

  boolean requestDynamicSerialNumber() {
    return this.requestDynamicSerialNumber;
  }

  /** Returns the license working directory. */
  File getDirectory() {
    return this.dir;
  }

  /**
   * Logs a violation, optionally wrapped in expected exception annotations.
   * 
   * @param msg
   */
  void logViolation(String msg) {
    // The property is read on every call, so it can be toggled at runtime, unlike the class-load
    // flags.
    boolean annotate = Boolean.getBoolean(ADD_EXPECTED_EXCEPTION_ANNOTATIONS);
    if (annotate) {
      this.log.info("<ExpectedException action=add>" + msg
          + "</ExpectedException>");
    }
    this.log.config(msg);
    if (annotate) {
      this.log.info("<ExpectedException action=remove>" + msg
          + "</ExpectedException>");
    }
  }

  /**
   * Logs an error, optionally wrapped in expected exception annotations.
   * 
   * @param msg
   */
  void logError(String msg) {

    boolean annotate = Boolean.getBoolean(ADD_EXPECTED_EXCEPTION_ANNOTATIONS);
    if (annotate) {
      this.log.info("<ExpectedException action=add>" + msg
          + "</ExpectedException>");
    }
    this.log.config(msg);
    if (annotate) {
      this.log.info("<ExpectedException action=remove>" + msg
          + "</ExpectedException>");
    }
  }

  /**
   * Logs a fine message, optionally wrapped in expected exception annotations.
   * 
   * @param msg
   */
  void logFine(String msg) {
    boolean annotate = Boolean.getBoolean(ADD_EXPECTED_EXCEPTION_ANNOTATIONS);
    if (annotate) {
      this.log.info("<ExpectedException action=add>" + msg
          + "</ExpectedException>");
    }
    // The toString prefix identifies this checker, its serial number and its license state in the
    // fine line.
    this.log.fine(this.toString() + "  " + msg);
    if (annotate) {
      this.log.info("<ExpectedException action=remove>" + msg
          + "</ExpectedException>");
    }
  }

  /**
   * Returns the minimum log writer level at which filtered logging of the
   * vFabric Licensing System status is allowed.
   */
  int getAlertLevel() {
    return this.alertLevel;
  }

  Map<String, Set<InternalDistributedMember>> getSerialNumberUsageSnapshot() {
    // This returns null, not an empty map, so callers must handle null.
    return null;
  }

  /**
   * Returns the Cancel Criterion for canceling this and other Gemfire
   * processes.
   * 
   * @return CancelCriterion
   */
  CancelCriterion getCancelCriterion() {
    // Unlike getDistributionConfig, this requires ids to be non-null.
    return this.ids.getDistributionManager().getCancelCriterion();
  }

  /**
   * Returns the Distributed System used by the LicenseChecker.
   * 
   * @return the InternalDistributedSystem
   */
  public InternalDistributedSystem getInternalDistributedSystem() {
    return this.ids;
  }

  /** Shutdown the license engine to free resources. */
  private void shutdown() {
    // This is called only from releaseLicense, after the engine was checked to be non-null.
    this.licenseEngine.shutdown(); 
  }

  /**
   * Returns true if this license checker acquired the specified upgrade, or if
   * no license engine exists yet.
   * 
   * @param type the UpgradeType to check
   * @return true when the upgrade type is found
   */
  boolean includesUpgrade(UpgradeType type) {
    synchronized (this) {
      if (this.licenseEngine == null) {
        // With no engine, every upgrade is reported as included. isWanEnabled and the fine log
        // therefore report upgrades before any license exists.
        return true;
      }
      return this.licenseEngine.includesUpgrade(type);
    }
  }

  /**
   * Return the file containing a hidden serial number, if it exists
   */
  private File getHiddenSerialFile() {
    try {
      // A SecurityException while reading the property is ignored, and the hidden file is still
      // looked for.
      boolean ignoreHidden = Boolean.getBoolean(IGNORE_HIDDEN_PROPERTY);
      if (ignoreHidden) {
        return null;
      }
    }
    catch (SecurityException e) {
      // just go on...
    }
    try {
      File hiddenDir = SystemAdmin.getHiddenDir();
      if (hiddenDir == null || !hiddenDir.exists()) {
        return null;
      }
      // The file name is keyed by the component type id, so each component type reads its own
      // hidden file.
      String serialFileName = getComponentType().getId() + "-" + "serial-numbers.txt";
      File serialFile = new File(hiddenDir, serialFileName);
      if (!serialFile.exists()) {
        return null;
      }
      return serialFile;
    }
    catch (IOException ignore) {
      return null;
    }
  }

  /**
   * Creates the license engine if needed, using the class named by
   * {@link #LICENSE_ENGINE_PROPERTY} if set, else a VFabricLicenseEngine.
   */
  void ensureLicenseEngineExists() {
    if (licenseEngine == null) {
      try {
        String className = System.getProperty(LICENSE_ENGINE_PROPERTY);
        // Naming the default class explicitly skips reflection and builds the engine directly
        // below.
        if (className != null && !className.equals(DEFAULT_LICENSE_ENGINE)) {
          licenseEngine = createLicenseEngine(className);
        }
      } catch (SecurityException e) {
      }
      if (licenseEngine == null) {
        licenseEngine = new VFabricLicenseEngine(this);
      }
    }
  }

  /**
   * Default implementation for {@link UnlicensedPeerLimiter}.
   * 
   * @see com.obbenix.gemfire.internal.licensing.UnlicensedPeerLimiter
   */
  class DefaultUnlicensedPeerLimiter implements UnlicensedPeerLimiter {

    /**
     * This shadows the outer constant of the same name and value.
     */
    static final int UNLICENSED_PEER_LIMIT = 3;

    public DefaultUnlicensedPeerLimiter() {
	  super();
	}

    @Override
    public int calcPeerOrder(final InternalDistributedMember member) {
      // count the position number of the connecting peer's member
      final NetView view = LicenseChecker.this.getInternalDistributedSystem()
          .getDistributionManager().getMembershipManager().getView();
      // Counting starts at 1, so the first counted member has order 1, the same as a view size of
      // 1.
      int peerOrder = 1 /* first member is 1 to match newView.size() semantic */;
      for (Iterator iter = view.iterator(); iter.hasNext();) {
        InternalDistributedMember other = (InternalDistributedMember) iter
            .next();
        if (other.getVmKind() == 12) {
          // skip embedded locators from this count
          continue;
        }
        if (other.getVmKind() == 11) {
          // skip admin vms
          continue;
        }
        // The break comes before the increment, so the member's own position is counted. For
        // example, with view [A, X of a skipped kind, B] and member B, the result is 2. A member
        // absent from the view gets the number of counted members plus one.
        if (member.equals(other)) {
          break;
        }
        peerOrder++;
      }
      return peerOrder;
    }

    @Override
    public int getUnlicensedPeerLimit() {
      return UNLICENSED_PEER_LIMIT;
    }

    @Override
    public String createFailureMessage(final int peerOrder,
        final int peerLimit) {
      return "The number of peers, " + peerOrder
          + ", exceeds the limit of " + peerLimit
          + " allowed by the default evaluation license.";
    }

  }

  /**
   * Creates distinct serial numbers array fixing whitespace if necessary.
   */
  public static String[] createSerialNumberArray(String serialNumbers) {
    // Any string containing "dynamic" anywhere returns null, not just an exact match. For example,
    // "dynamic,ABC" gives null.
    if (serialNumbers == null || serialNumbers.contains(DYNAMIC_SERIAL_NUMBER)) {
      return null;
    }
    String comma = ",";
    // A comma list is trimmed, deduplicated and sorted, so " B , A, B" becomes ["A", "B"].
    // StringTokenizer skips empty tokens, so "A,,B" gives ["A", "B"], and blank ones are skipped
    // after trimming, so " , A ," gives ["A"]. A single value is only trimmed.
    if (serialNumbers.contains(comma)) {
      // fix whitespace
      Set<String> serials = new HashSet<String>();
      StringTokenizer st = new StringTokenizer(serialNumbers, comma);
      while (st.hasMoreTokens()) {
        String serial = st.nextToken().trim();
        if (serial.length() > 0) {
          serials.add(serial);
        }
      }
      List<String> orderedListOfSerials = new ArrayList<String>(serials);
      Collections.sort(orderedListOfSerials);
      return orderedListOfSerials.toArray(new String[orderedListOfSerials.size()]);
     } else {
       return new String[] {serialNumbers.trim()};
     }
  }

  String[] createSerialNumberArray() {
    return createSerialNumberArray(this.serialNumber);
    }
  
  DistributionConfig getDistributionConfig() {
    if (this.ids == null) return null;
    return this.ids.getConfig();
  }
  
  private LicenseEngine createLicenseEngine(String className) {
    LicenseEngine licenseEngine = null;
    try {
      if (className != null) {
        Class<?> clazz = ClassPathLoader.getLatest().forName(className);
        // A custom engine class needs a public constructor that takes a LicenseChecker. This
        // instance is passed to it.
        Constructor<?> constructor = clazz.getConstructor(LicenseChecker.class);
        if (constructor != null) {
          licenseEngine = (LicenseEngine)constructor.newInstance(this);
        }
      }
    }
    catch (ClassNotFoundException e) {
      log.config("Unable to find " + className);
    }
    catch (NoSuchMethodException e) {
      log.config("Unable to construct " + className);
    }
    catch (NoClassDefFoundError e) {
      log.config("Unable to link to classes for " + className);
    }
    catch (IllegalArgumentException e) {
      log.config("Unable to use " + className , e);
    }
    catch (InstantiationException e) {
      log.config("Unable to use " + className , e);
    }
    catch (IllegalAccessException e) {
      log.config("Unable to use " + className , e);
    }
    catch (InvocationTargetException e) {
      log.config("Unable to use " + className , e);
    }
    return licenseEngine;
    }  
  
  private boolean isDefaultEvaluationSerialNumber(){
    return isDefaultEvaluationSerialNumber(this.serialNumber);
  }

  /**
   * The match is exact: untrimmed and case-sensitive. It is static so serials can be tested
   * without a checker.
   */
  public static boolean isDefaultEvaluationSerialNumber(String serial) {
    return "G04E0-MFK43-M8E1H-0ZARK-AV25A".equals(serial)
        || "C10EH-H4LD1-48DKR-04AKK-2PHQF".equals(serial);
  }
  
  }
