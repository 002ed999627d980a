// Stand-in for the platform's base of operation plug-ins (joined to an entity's operations by the
// metadata's "opplugins"): beginOperationTransaction hears the objects before the operation's work
// is done; a KDBizException refuses the operation with its message.
package kd.bos.entity.plugin;

import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;

public abstract class AbstractOperationServicePlugIn {

    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
    }
}
