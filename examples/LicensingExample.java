/*
 * Runs one server's licensing from start to end and prints each step. It reads the serial numbers
 * and client count from the arguments and registers a listener that prints every license event. It
 * then builds a distributed system, acquires the server checker's license and prints it. Each
 * client gets an id, is added through a client checker tied to the server checker, and has the
 * limit checked against the running count. Finally every client is removed and the server license
 * is released, so the release comes last.
 */
import com.obbenix.gemfire.distributed.internal.DistributionConfig;
import com.obbenix.gemfire.distributed.internal.DistributionManager;
import com.obbenix.gemfire.distributed.internal.InternalDistributedSystem;
import com.obbenix.gemfire.internal.cache.tier.sockets.ClientProxyMembershipID;
import com.obbenix.gemfire.internal.licensing.ClientId;
import com.obbenix.gemfire.internal.licensing.ClientLicenseChecker;
import com.obbenix.gemfire.internal.licensing.ComponentType;
import com.obbenix.gemfire.internal.licensing.LicenseChecker;
import com.obbenix.gemfire.internal.licensing.LicenseListener;
import com.obbenix.gemfire.internal.licensing.ServerLicenseChecker;
import com.obbenix.gemfire.internal.logging.LogWriterImpl;

/**
 * Runs the licensing jobs of a server with the serial numbers and the number of clients given:
 * java -cp target/classes examples/LicensingExample.java [serial-numbers] [clients]
 */
public class LicensingExample {

  /** Acquires the server's license, adds, checks and removes the clients, and releases it. */
  public static void main(String[] args) {
    String serialNumbers = args.length > 0 ? args[0] : "ABCDE-FGHIJ-KLMNO-PQRST-UVWXY";
    // A non-numeric count throws NumberFormatException. A negative one fails when the array is
    // sized below. With 0, both loops are skipped.
    int clients = args.length > 1 ? Integer.parseInt(args[1]) : 2;

    // The fine level has code 500, and a message is written when its level code is at least that.
    // Fine (500), config (700) and info (800) messages are all printed.
    LogWriterImpl log = new LogWriterImpl(LogWriterImpl.levelNameToCode("fine"), System.out);
    // Registration goes through a static method on LicenseChecker. It happens before any checker
    // is built, so the events of the acquire below reach this listener.
    LicenseChecker.addLicenseListener(new LicenseListener() {
      public void acquiredLicense() {
        System.out.println("listener: acquiredLicense");
      }
      public void releasedLicense() {
        System.out.println("listener: releasedLicense");
      }
      public void serialNumberFailed(String serialNumber) {
        System.out.println("listener: serialNumberFailed " + serialNumber);
      }
      public void checkedClientLimit(boolean passed, int limit, int clients) {
        System.out.println("listener: checkedClientLimit passed=" + passed + " limit=" + limit
            + " clients=" + clients);
      }
    });
    InternalDistributedSystem ids = new InternalDistributedSystem(new DistributionConfig(10000),
        new DistributionManager());

    // A null dir makes the checker use the current working directory.
    ServerLicenseChecker server = new ServerLicenseChecker(ids, null, log, serialNumbers,
        ComponentType.DATA_MANAGEMENT);
    server.acquireLicense();
    System.out.println("license properties: " + server.getLicenseProperties());
    System.out.println("server checker: " + server);

    ClientLicenseChecker clientChecker = new ClientLicenseChecker(ids, null, log,
        "XXXXX-XXXXX-XXXXX-XXXXX-XXXXX", server);
    ClientId[] clientIds = new ClientId[clients];
    for (int i = 0; i < clients; i++) {
      // Every client shares the same member id bytes and differs only by unique id i. Ids that
      // differ in unique id are distinct keys, so each client counts separately.
      clientIds[i] = ClientId.createClientId(new ClientProxyMembershipID(new byte[] { 10, 0, 0, 1 }, i));
      clientChecker.addLicensedClient(clientIds[i]);
      // i + 1 is the number of clients added so far. With 2 clients, the limit is checked at 1 and
      // then at 2.
      clientChecker.checkClientLimit(i + 1);
    }
    for (ClientId id : clientIds) {
      clientChecker.removeLicensedClient(id);
    }
    server.releaseLicense();
  }
}
