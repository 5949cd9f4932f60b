#!/bin/bash
# Stand-in for lac_agentd.sh, which installs the licence agent as a system service: the licence
# agent is not available here, so it always refuses.
echo "lac_agentd.sh: the licence agent is not available in this stand-in" >&2
exit 1
