/*
 * Writes the Java source of a TransitionRegistryBean class, built from a map of transition
 * definitions, to dir/src/oracle/communications/platform/entity/impl. The emitted class fills one
 * static HashMap of Transition objects inside a static initializer and offers lookup by name and
 * iteration over the values. For each TransitionDef, generate emits a block of statements in a
 * fixed order: the scalar setters, the business state transitions with their nested BI state and
 * live state transitions, the object state transition, the dependants, and finally a put into the
 * map. Callers construct the generator with the definitions and then call generate once per output
 * directory.
 */
package oracle.communications.tools.entityc;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;

public class TransitionRegistryGenerator {
   /**
    * Object-state from and to values are appended to this prefix, so a value "X" is emitted as
    * oracle.communications.inventory.api.ObjectState.X; business states use their own enum type
    * instead.
    */
   private static String OBJECT_STATE_ENUM = "oracle.communications.inventory.api.ObjectState.";
   private static String ACTIVITY_ENUM = "oracle.communications.inventory.api.Activity.";

   /**
    * Only the values of this map are read, and they are emitted in the map's iteration order. The
    * generated map is keyed by each definition's transition name, not by the key used here.
    */
   Map<String, TransitionDef> transitions;

   public TransitionRegistryGenerator(Map<String, TransitionDef> transitions)
   {
      this.transitions = transitions;
   }

   public void generate(String dir) {
      String packageName = "oracle.communications.platform.entity.impl";
      // With dir "gen" on a '/'-separator system this yields
      // gen/src/oracle/communications/platform/entity/impl.
      String fullDir = dir + File.separatorChar + "src" + File.separatorChar +
         packageName.replace('.', File.separatorChar);
      File parentDir = new File(fullDir);
      // The result of mkdirs is ignored; if the directory cannot be created, opening the stream
      // below fails and is handled there.
      parentDir.mkdirs();

      String className = "TransitionRegistryBean";
      File out = new File(parentDir, className + ".java");
      System.out.println("writing " + out.getPath());

      FileOutputStream stream;
      try {
         // On failure to open, the error is printed to stderr and generate returns without writing
         // anything or throwing.
         stream = new FileOutputStream(out);
      }
      catch (FileNotFoundException x) {
         System.err.println(x.toString());
         return;
      }
      // PrintWriter methods do not throw IOException, so the println calls below need no handling
      // of their own.
      PrintWriter writer = new PrintWriter(stream);

      try {
         writer.println("/*");
         writer.print(" * ");
         writer.print(className);
         writer.println(".java");
         writer.println(" * ");
         writer.println(" * [CODE-GENERATED]");
         writer.println(" */");
         writer.print("package ");
         writer.print(packageName);
         writer.println(";");
         writer.println();

         writer.println("import java.util.HashMap;");
         writer.println("import java.util.Iterator;");
         writer.println("import java.util.Map;");
         writer.println();
         writer.println("import oracle.communications.inventory.api.BIStateTransition;");
         writer.println("import oracle.communications.inventory.api.BusinessStateTransition;");
         writer.println("import oracle.communications.inventory.api.Dependant;");
         writer.println("import oracle.communications.inventory.api.ObjectStateTransition;");
         writer.println("import oracle.communications.inventory.api.StateTransition;");
         writer.println("import oracle.communications.inventory.api.Transition;");
         writer.println("import oracle.communications.inventory.api.TransitionRegistry;");
         writer.println();

         writer.print("public class ");
         writer.print(className);
         writer.println(" implements TransitionRegistry");
         writer.println("{");
         // The emitted map is static, so every instance of the generated bean shares the same
         // registry.
         writer.println("    static private Map<String, Transition> transitions;");

         writer.println();
         writer.println("    static {");
         writer.println("        initTransitionMap();");
         writer.println("    }");
         writer.println();
         writer.println("    static private void initTransitionMap() {");
         // This emitted guard returns early if the map already exists, so a second call would not
         // rebuild it.
         writer.println("        if (transitions != null)");
         writer.println("            return;");
         writer.println();
         writer.println("        transitions = new HashMap<String, Transition>();");

         writer.println();
         // These emitted locals are declared once and reassigned for every transition, dependant
         // and state block below, so each block must create its object before calling setters on
         // it.
         writer.println("        Transition transition = null;");
         writer.println("        BusinessStateTransition bst = null;");
         writer.println("        ObjectStateTransition ost = null;");
         writer.println("        Dependant dep = null;");
         writer.println("        StateTransition livest = null;");
         writer.println("        BIStateTransition bist = null;");

         Collection<TransitionDef> defs = transitions.values(); 
         for( TransitionDef def : defs) {
            writer.println();
            writer.println("        // Define " + def.getTransitionName() + " Transition.");
            writer.println("        transition = new Transition();");

            // When the group name is null no setter is emitted, and the generated Transition keeps
            // whatever value its constructor gives.
            if (def.getGroupName() != null)
               writer.println("        transition.setGroupName(\"" + def.getGroupName() + "\");");
            // Boolean values are concatenated as the literals true or false.
            writer.println("        transition.setTemplateOnly(" + def.isTemplateOnly() + ");");
            // The name is inserted between quotes exactly as stored, so the definition's text
            // becomes a Java string literal as is.
            writer.println("        transition.setTransitionName(\"" + def.getTransitionName() + "\");");

            // The entity type is emitted as a class literal, so it must name a type resolvable in
            // the generated file, in practice a fully qualified name.
            if (def.getEntityType() != null)
               writer.println("        transition.setEntityType(" + def.getEntityType() + ".class);");
            
            writer.println("        transition.setAssignable(" + def.isAssignable() + ");");
            writer.println("        transition.setUseAsDefault(" + def.isUseAsDefault() + ");");

            // The spec type and spec name are emitted together and only when a specification is
            // present.
            if (def.getSpecification() != null) {
               writer.println("        transition.setSpecType(" + def.getSpecification().getJavaInterface() + ".class);");
               writer.println("        transition.setSpecName(\"" + def.getSpecName() + "\");");
            }

            if (def.getBusinessActionType() != null) {
               // The action is emitted as enumType.actionName, for example an enum type "a.B" with
               // action "C" gives a.B.C.
               writer.println("        transition.setBusinessAction(" + def.getBusinessActionType().getEnumType() + "." + def.getBusinessAction() + ");");

               writer.println("        transition.setBusinessActionSelectable(" + def.isBusinessActionSelectable() + ");");
            }

            // Business states come from a HashSet, so the order of the emitted blocks is
            // unspecified and may differ between runs.
            HashSet<BusinessStateDef> busStates = def.getBusinessState();
            for( BusinessStateDef busState : busStates ) {
               writer.println("        bst = new BusinessStateTransition();");
               writer.println("        bst.setByCharacteristic(" + busState.isByCharacteristic() + ");");

               if ( busState.getCharSpecName() != null)
                  writer.println("        bst.setCharSpecName(\"" + busState.getCharSpecName() + "\");");

               if ( busState.getStateName() != null)
                  writer.println("        bst.setStateName(\"" + busState.getStateName() + "\");");

               // This prefix is shared by the BI states and the live state of this business state;
               // enum type "a.B" with from value "X" yields a.B.X.
               String enumType = busState.getStateEnumType().getEnumType() + ".";
              
               Collection<BusinessInteractionStateDef> biStates = busState.getBiStates();
               // Each BI state gets a fresh bist whose setters are emitted before it is attached
               // to the current bst.
               for(  BusinessInteractionStateDef biState : biStates ) {
                  writer.println("        bist = new BIStateTransition();");
                  if (biState.getSpecName() != null)
                     writer.println("        bist.setBiSpecName(\"" + biState.getSpecName() + "\");");

                  // from values
                  HashSet<String> fValues = biState.getFromValues();
                  for( String fValue : fValues)
                     writer.println("        bist.addFromValue(" + enumType + fValue + ");");

                  // to value
                  if (biState.getToValue() != null)
                     writer.println("        bist.setToValue(" + enumType + biState.getToValue() + ");");

                  writer.println("        bst.addBIStateTransition(bist);");
               }

               StateDef liveState = busState.getLiveState();
               // A live state is optional; without one no StateTransition is created for this
               // business state.
               if (liveState != null) {
                  writer.println("        livest = new StateTransition();");
                     
                  // from values
                  HashSet<String> fValues = liveState.getFromValues();
                  for( String fValue : fValues)
                     writer.println("        livest.addFromValue(" + enumType + fValue + ");");

                  // to value
                  if (liveState.getToValue() != null)
                     writer.println("        livest.setToValue(" + enumType + liveState.getToValue() + ");");

                  writer.println("        bst.setLiveState(livest);");
               }

               // The bst is attached only after all its BI state and live state statements, so the
               // emitted object is complete when added.
               writer.println("        transition.addBusinessStateTransition(bst);");
            }

            // The object activity is appended to the fixed Activity enum prefix, so "X" becomes
            // oracle.communications.inventory.api.Activity.X.
            if (def.getObjectActivity() != null)
               writer.println("        transition.setObjectActivity(" + ACTIVITY_ENUM + def.getObjectActivity() + ");");

            // The object state has the same structure as a business state, but its values always
            // use the fixed ObjectState enum rather than a per-state enum type.
            ObjectStateDef objState = def.getObjectState();
            if (objState != null) {
               writer.println("        ost = new ObjectStateTransition();");

               Collection<BusinessInteractionStateDef> biStates = objState.getBiStates();
               for(  BusinessInteractionStateDef biState : biStates ) {
                  writer.println("        bist = new BIStateTransition();");
                  if (biState.getSpecName() != null)
                     writer.println("        bist.setBiSpecName(\"" + biState.getSpecName() + "\");");

                  // from values
                  HashSet<String> fValues = biState.getFromValues();
                  for( String fValue : fValues)
                     writer.println("        bist.addFromValue(" + OBJECT_STATE_ENUM + fValue + ");");

                  // to value
                  if (biState.getToValue() != null)
                     writer.println("        bist.setToValue(" + OBJECT_STATE_ENUM + biState.getToValue() + ");");

                  writer.println("        ost.addBIStateTransition(bist);");
               }
               StateDef liveState = objState.getLiveState();
               if (liveState != null) {
                  writer.println("        livest = new StateTransition();");
                     
                  // from values
                  HashSet<String> fValues = liveState.getFromValues();
                  for( String fValue : fValues)
                     writer.println("        livest.addFromValue(" + OBJECT_STATE_ENUM + fValue + ");");

                  // to value
                  if (liveState.getToValue() != null)
                     writer.println("        livest.setToValue(" + OBJECT_STATE_ENUM + liveState.getToValue() + ");");

                  writer.println("        ost.setLiveState(livest);");
               }

               writer.println("        transition.setObjectStateTransition(ost);");
            }

            HashSet<DependantDef> dependants = def.getDependants();
            // Each dependant is emitted as a new Dependant with its attribute name, flags,
            // transition names and optional weak reference, then added to the transition.
            for( DependantDef dep : dependants) {
               writer.println("        dep = new Dependant();");
               writer.println("        dep.setAttributeName(\"" + dep.getAttributeName() + "\");");
               writer.println("        dep.setCollection(" + dep.isCollection() + ");");
               writer.println("        dep.setUseDependentObjectActivity(" + dep.isUseDependentObjectActivity() + ");");

               ArrayList<String> tNames = dep.getTransitionDefNames();
               // One setTransitionName call is emitted per listed name, in list order; with two
               // names the generated code calls the setter twice, and the result depends on how
               // Dependant handles repeated calls.
               for (String tName : tNames)
                  writer.println("        dep.setTransitionName(\"" + tName + "\");");

               if (dep.getWeakReference() != null)
                  writer.println("        dep.setWeakReference(\"" + dep.getWeakReference() + "\");");

               writer.println("        transition.addDependant(dep);");
            }

            // The transition is stored under its name; if two definitions share a name, the later
            // put in iteration order replaces the earlier one.
            writer.println("        transitions.put(\"" + def.getTransitionName() +"\", transition);");
         }
         // The method closes only after every definition's block has been written.
         writer.println("    }"); // closes initTransitionMap

         writer.println();
         writer.println("    public TransitionRegistryBean() {");
         writer.println("    }");

         writer.println();
         writer.println("    public Transition getTransition(String transitionName) {");
         // The emitted lookup uses HashMap.get, so an unknown name yields null.
         writer.println("        return transitions.get(transitionName);");
         writer.println("    }");

         writer.println();
         writer.println("    public Iterator<Transition> getTransitions() {");
         writer.println("        return transitions.values().iterator();");
         writer.println("    }");

         writer.println("}"); // closes TransitionRegistryBean
      }
      finally {
         // Closing in finally flushes and releases the file even when generation throws partway,
         // which can leave a truncated source file.
         writer.close();
      }
   }
}
