/*
 * Constraint controller for work that needs a non-roaming network. It applies only to specs with
 * that requirement, and it reports the constraint unmet when the network is disconnected,
 * unvalidated or roaming.
 */
package unnamed;

public final class NetworkNotRoamingController extends ConstraintController
{
   public final int constraintId;

   static
   {
      WorkLogger.createTag("NetworkNotRoamingCtrlr");
   }

   public NetworkNotRoamingController(ConstraintTracker tracker)
   {
      super(tracker);
      this.constraintId = 7;
   }

   @Override
   public final boolean hasConstraint(WorkSpecification spec)
   {
      spec.getClass();
      return spec.constraints.requiredNetwork == NetworkRequirement.NOT_ROAMING;
   }

   @Override
   public final int getConstraintId()
   {
      return this.constraintId;
   }

   @Override
   public final boolean isConstrained(Object value)
   {
      NetworkStatus status = (NetworkStatus) value;
      status.getClass();
      // For example, a connected and validated network that is roaming still blocks the work.
      return !status.connected || !status.validated || status.roaming;
   }
}
