/*
 * Implements a loader manager that keeps its loaders in a LoaderViewModel fetched from a
 * ModelStore through a ModelProvider and a fixed factory. dump and doStop pass straight to that
 * view model. When it holds no loaders, dumping prints nothing, stopping does nothing and clearing
 * only empties the sparse array.
 */
package unnamed;

import java.io.FileDescriptor;
import java.io.PrintWriter;

public class LoaderManagerImpl extends LoaderManagerBase {
   public static class LoaderViewModel extends ModelBase {
      /**
       * Returns a new LoaderViewModel whatever class is requested; the provider is asked only for
       * LoaderViewModel.class.
       */
      public static final ModelProvider.Factory FACTORY = new ModelProvider.Factory() {
         @Override
         public ModelBase create(final Class modelClass) {
            return new LoaderManagerImpl.LoaderViewModel();
         }
      };
      public IntSparseArray loaders = new IntSparseArray();
      public boolean retaining = false;

      public static LoaderViewModel getInstance(final ModelStore store) {
         // The provider's result is cast, and the cast holds because FACTORY only ever builds
         // LoaderViewModel instances.
         return (LoaderViewModel)(new ModelProvider(store, FACTORY)).get(LoaderViewModel.class);
      }

      public void dumpLoaders(final String prefix, final FileDescriptor fd, final PrintWriter writer, final String[] args) {
         if (this.loaders.size() > 0) {
            writer.print(prefix);
            writer.println("Loaders:");
            if (this.loaders.size() > 0) {
               ValueGuard.check(this.loaders.valueAt(0));
               writer.print(prefix);
               writer.print("  #");
               writer.print(this.loaders.keyAt(0));
               writer.print(": ");
               throw null;
            }
         }
      }

      @Override
      public void onCleared() {
         super.onCleared();

         if (this.loaders.size() > 0) {
            ValueGuard.check(this.loaders.valueAt(0));
            throw null;
         }

         this.loaders.clear();
      }

      public void stopAll() {
         if (this.loaders.size() > 0) {
            ValueGuard.check(this.loaders.valueAt(0));
            throw null;
         }
      }
   }

   public final LifecycleHost owner;
   public final LoaderViewModel viewModel;

   public LoaderManagerImpl(final LifecycleHost owner, final ModelStore store) {
      this.owner = owner;
      // The view model comes from the store rather than being built here, so managers made with
      // the same store can share it.
      this.viewModel = LoaderViewModel.getInstance(store);
   }

   @Override
   public void dump(final String prefix, final FileDescriptor fd, final PrintWriter writer, final String[] args) {
      this.viewModel.dumpLoaders(prefix, fd, writer, args);
   }

   @Override
   public void doStop() {
      this.viewModel.stopAll();
   }

   @Override
   public String toString() {
      // Builds "LoaderManager{" plus the identity hash in hex, then whatever
      // DebugTags.appendShortTag writes for the owner, then "}}".
      StringBuilder builder = new StringBuilder(128);
      builder.append("LoaderManager");
      builder.append("{");
      builder.append(Integer.toHexString(System.identityHashCode(this)));
      builder.append("");
      DebugTags.appendShortTag(this.owner, builder);
      builder.append("}}");
      return builder.toString();
   }
}
